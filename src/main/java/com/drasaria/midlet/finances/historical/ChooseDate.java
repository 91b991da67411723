/*
 * Shows a form with start and end date fields for choosing the range of historical data. Connect
 * starts GoogleHistorical's runnable on a new thread, but only when both dates are set; Back
 * returns to FinancesList. A single shared instance is built when the class loads, and refresh
 * resets both dates to now and shows it. The getters expose the two DateFields so other code can
 * read the chosen range.
 */
package com.drasaria.midlet.finances.historical;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.FinancesList;
import com.drasaria.midlet.finances.connect.GoogleHistorical;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ChooseDate extends Form implements CommandListener {
	
	private static final String TITLE = "Select start/end Date";
	private FinanceMIDlet midlet = FinanceMIDlet.getInstance(); 
	/**
	 * Both fields are set when the static instance is built, so FinanceMIDlet.getInstance() must
	 * already return the running MIDlet when this class first loads.
	 */
	private Display display = Display.getDisplay(midlet);
	
	private Command cmConnect = new Command("Connect", Command.SCREEN, 1);
	private Command cmBack = new Command("Back", Command.BACK, 1);
	
	private DateField startDate, endDate;

//	=========CONSTRUCTOR=========
	public ChooseDate() {
		super(TITLE);
		
		startDate = new DateField("Start date", DateField.DATE);
		append(startDate);
		endDate = new DateField("End date", DateField.DATE);
		append(endDate);
		
		addCommand(cmConnect);
		addCommand(cmBack);
		setCommandListener(this);
	}
	
//	=========INSTANCE=========	
	private static ChooseDate instance = new ChooseDate();
	/**
	 * Returns the single form built at class initialization, so every caller shares the same
	 * fields and date values.
	 */
	public static ChooseDate getInstance() {
		return instance;
	}

//	=========SERVICE=========
	public void refresh() {
		// Both dates are reset to the current time on every display, so an earlier choice is
		// discarded and the fields are never null once refresh has run.
		this.startDate.setDate(new Date(System.currentTimeMillis()));
		this.endDate.setDate(new Date(System.currentTimeMillis()));
		display.setCurrent(getInstance());
	}
	
//	=========ACTIONS=========	
	public void commandAction(Command c, Displayable d) {
		// Connect command
		if (c == cmConnect) {
			// getDate returns null while a field holds no value, in which case Connect does
			// nothing. Each press starts a new thread on the same shared runnable, and
			// commandAction returns at once instead of waiting for it.
			if (startDate.getDate() != null && endDate.getDate() != null)
				new Thread(GoogleHistorical.getInstance()).start();
		}
		
		// Back
		if (c == cmBack) {
			FinancesList.getInstance().refresh();
		}
	}

	public DateField getEndDate() {
		return endDate;
	}

	public DateField getStartDate() {
		return startDate;
	}	
}
