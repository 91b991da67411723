/*
 * Shows every column of the historical row whose first cell matches a chosen date, as one labelled
 * text item per column. refresh(date) puts the symbol from FinancesList in the title and clears
 * the old items. It then reads rows from GoogleHistorical, where element 0 holds the column titles
 * and each later element holds a data row, and makes the form current. Back hands control to
 * ListHistoricalDate's refresh.
 */
package com.drasaria.midlet.finances.historical;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.FinancesList;
import com.drasaria.midlet.finances.connect.GoogleHistorical;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class DetailHistoricalDate extends Form implements CommandListener {

//	=========CONST=========
	private static final String TITLE = "Detail His. Date : ";	// Title
	
	private FinanceMIDlet midlet = FinanceMIDlet.getInstance(); 
	private Display display = Display.getDisplay(midlet);
	
//	=========CONTROLS=========
	private Command cmBack = new Command("Back", Command.BACK, 1);
	
//	=========CONSTRUCTOR=========
	public DetailHistoricalDate() {
		super(TITLE);
		
		// LIST COMMANDS
		addCommand(cmBack);
		setCommandListener(this);
	}

//	=========INSTANCE=========	
	private static DetailHistoricalDate instance = new DetailHistoricalDate();
	public static DetailHistoricalDate getInstance() {
		return instance;
	}
	
	/**
	 * date must not be null, since equals is called on it, and the vector must hold at least the
	 * title row, since element 0 is read without a size check.
	 */
	public void refresh(String date) {
		// TITLE
		setTitle(TITLE + FinancesList.getInstance().getSymbolHistorical());
		
		// ITEMS
		deleteAll();
		StringItem siUser;
		Vector rows = GoogleHistorical.getInstance().getRowsHistoricalVectorFile();
		String[] strRowTitle = (String[]) rows.elementAt(0),
		 		 strRow;
		
		// Show every column of the row for the selected date
		for (int i=1; i<rows.size(); i++) {
			strRow = (String[]) rows.elementAt(i);
			if (date.equals(strRow[0])) {
				// The loop is bounded by the title count, so each data row needs at least that
				// many cells; titles {Date, Open} with row {d, 10} give "Date : d" and "Open :
				// 10".
				for (int j=0; j<strRowTitle.length; j++) {
					siUser = new StringItem(strRowTitle[j] + " : ", strRow[j]);
					// Puts each column on its own line.
					siUser.setLayout(Item.LAYOUT_NEWLINE_AFTER);
					append(siUser);
				}
			}
		}
		
		display.setCurrent(getInstance());
	}
	
//	=========ACTIONS=========
	public void commandAction(Command c, Displayable d) {
		if (c == cmBack) {
			ListHistoricalDate.getInstance().refresh();
		}
	}
}
