/*
 * Lists one entry per data row held by GoogleHistorical, showing each row's first column and
 * skipping row 0. refresh puts FinancesList's historical symbol in the title and rebuilds the
 * items from the rows vector. It adds Detail only when there are items, restores a position saved
 * by a Detail press, and shows the list. Select and Detail both open DetailHistoricalDate with the
 * chosen item's text, and Back returns to ChooseDate. itemsString is shared between refresh and
 * commandAction, so its indices match the list's positions.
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
import javax.microedition.lcdui.List;

public class ListHistoricalDate extends List implements CommandListener {
	// CONST
	private static final String TITLE = "History Date : ";
	
	private FinanceMIDlet midlet = FinanceMIDlet.getInstance(); 
	private Display display = Display.getDisplay(midlet);
		
	// CONTROLS
	private Command cmBack = new Command("Back", Command.BACK, 1),
					cmDetail = new Command("Detail", Command.SCREEN, 1);
	
	// ITEMS
	private String[] itemsString = null;
	
	public ListHistoricalDate() {
		super(TITLE, List.IMPLICIT);
		
		// COMMANDS
		addCommand(cmBack);
		setCommandListener(this);
	}
	
	// INSTANCE	
	private static ListHistoricalDate instance = new ListHistoricalDate();
	public static ListHistoricalDate getInstance() {
		return instance;
	}
	
	/**
	 * Position saved by Detail for the next refresh. Zero means nothing to restore, so a saved
	 * position 0 is never applied explicitly.
	 */
	private int index = 0;
	
	public void refresh() {
		setTitle(TITLE + FinancesList.getInstance().getSymbolHistorical());
		// Clears old entries first; without this, each refresh would append another copy of the
		// dates.
		deleteAll();

		// Get all historical dates from file.
		viewHistoricalDate();
		
		if (itemsString != null && itemsString.length > 0) {
			for(int i=0; i<itemsString.length; i++) {
				append(itemsString[i], null);
			}
				
			// Add commands
			removeCommand(cmDetail);
			addCommand(cmDetail);
		}
		
		// The saved position is applied once and then reset to 0, so later refreshes don't jump
		// back to it.
		if (index > 0) {
			setSelectedIndex(index, true);
			index = 0;
		}
		
		display.setCurrent(getInstance());
	}
	
	private void viewHistoricalDate() {
		Vector rows = GoogleHistorical.getInstance().getRowsHistoricalVectorFile();
		
		Vector items = new Vector();
		String[] strRow;
		
		// Starts at 1, so the first row is never listed, and rows with no columns are skipped. For
		// example, rows [[h1,h2],[d1,x],[],[d2,y]] give the items d1 and d2.
		for (int i=1; i<rows.size(); i++) {
			strRow = (String[]) rows.elementAt(i);
			if (strRow.length >= 1) {
				items.addElement(strRow[0]);
			}
		}
		
		// copyInto fills an array of exactly the collected size; no rows gives a zero-length
		// array, so refresh appends nothing.
		itemsString = new String[items.size()];
		items.copyInto(itemsString);
	}
	
//	=========ACTIONS=========
	public void commandAction(Command c, Displayable d) {
		// SELECT
		if (c == List.SELECT_COMMAND) {
			// Uses the item text at the selected position; unlike Detail, this does not store
			// index, so coming back does not restore the position.
			DetailHistoricalDate.getInstance().refresh(itemsString[getSelectedIndex()]);
		}
		
		// DETAIL
		if (c == cmDetail) { 
			if (getSelectedIndex() >= 0) {
				// Saved before navigating away so the next refresh of this list reselects the same
				// date.
				index = getSelectedIndex();
				DetailHistoricalDate.getInstance().refresh(itemsString[getSelectedIndex()]);
			}
		}

		// BACK			
		if (c == cmBack) {
			ChooseDate.getInstance().refresh();
		}		
	}
}
