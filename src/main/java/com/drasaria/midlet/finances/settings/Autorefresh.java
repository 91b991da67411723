/*
 * Lets the user set the autorefresh interval in minutes, stored as a single record in the
 * "dbTimeAutorefresh3" store, and restarts FinancesList's refresh timer with it.
 * getStoreTimeAutorefresh loads the stored value into both timeAutorefresh and the text field.
 * Save writes the field text, reloads it, cancels the Timer held by FinancesList, installs a new
 * one, and schedules an AutorefreshTimer task only when the interval is above zero. Both commands
 * return to Settings.
 */
package com.drasaria.midlet.finances.settings;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.AutorefreshTimer;
import com.drasaria.midlet.finances.FinancesList;
import com.drasaria.midlet.rsf.RecordStoreFinanceGoogle;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class Autorefresh extends Form implements CommandListener {
	
//	=========CONST=========
	private static final String TITLE = "Autorefresh",
	 							TIME = "Please enter minutes (1h=60m)";
	
	private FinanceMIDlet midlet = FinanceMIDlet.getInstance(); 
	private Display display = Display.getDisplay(midlet);
	
//	=========CONTROLS=========
	private Command cmSave = new Command("Save", Command.SCREEN, 1);
	private Command cmBack = new Command("Back", Command.BACK, 1);
	private TextField textTime;
	
//	=========VARIABLES=========
	private RecordStoreFinanceGoogle recordStore;
	private int timeAutorefresh = 0;
	
//	=========CONSTRUCTOR=========
	public Autorefresh() {
		super(TITLE);
		
		// Items
		textTime = new TextField(TIME, "", 2, TextField.NUMERIC);
		
		// Prepare DB
		recordStore = new RecordStoreFinanceGoogle("dbTimeAutorefresh3");
		// textTime must already exist here because this method writes the loaded value into it.
		getStoreTimeAutorefresh();
		
		append(textTime);
		
		// FORM COMMANDS
		addCommand(cmSave);
		addCommand(cmBack);
		setCommandListener(this);
	}

//	=========INSTANCE=========	
	private static Autorefresh instance = new Autorefresh();
	public static Autorefresh getInstance() {
		return instance;
	}
	
	public void refresh() {
		getStoreTimeAutorefresh();
		display.setCurrent(getInstance());
	}
	
//	=========DATABASE OPERATION=========
	// Read
	private void getStoreTimeAutorefresh() {
		// Read
		recordStore.openRecStore();
		// A missing record yields null and the value falls back to 0, which leaves autorefresh
		// unscheduled.
		String recstr = recordStore.readRecord(1);
		if (recstr != null)
			timeAutorefresh = Integer.parseInt(recstr);
		else
			timeAutorefresh = 0;
		recordStore.closeRecStore();
		textTime.setString("" + timeAutorefresh);
	}
	
	// Add
	private void addTimeAutorefresh(String time) {
		// Clearing before adding keeps the new time as the only stored value.
		recordStore.deleteAllRecord();
		recordStore.openRecStore();
		recordStore.addRecord(time);
		recordStore.closeRecStore();
	}
	
//	=========ACTIONS=========
	public void commandAction(Command c, Displayable dItem) {		
		// Save
		if (c == cmSave) {
			addTimeAutorefresh(textTime.getString());
			// Reloading puts the saved value into timeAutorefresh, which drives the scheduling
			// below.
			getStoreTimeAutorefresh();
			
			// Remove old Autorefresh
			FinancesList.getInstance().getStockRefresh().cancel();
			
			// Create new Autorefresh
			AutorefreshTimer autorefreshTimer = new AutorefreshTimer();
			
			// Set
			Timer stockRefresh = new Timer();
			// The new Timer is installed even when the interval is 0, so the next Save still has
			// one to cancel.
			FinancesList.getInstance().setStockRefresh(stockRefresh);
			
			// Start
			if (getTimeAutorefresh() > 0) {
				// 1000 = 1 sec
				// 60 000 = 1 min
				stockRefresh.schedule(autorefreshTimer, 0,
											(getInstance().getTimeAutorefresh()) * 60000);
				
			}
			Settings.getInstance().refresh();
		}
		
		// Back
		else if (c == cmBack) {
			Settings.getInstance().refresh();
		}	
	}

	// SYNCHRONIZATION
	public synchronized int getTimeAutorefresh() {
		return timeAutorefresh;
	}
}
