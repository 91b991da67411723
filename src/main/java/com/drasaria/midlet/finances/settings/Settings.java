/*
 * Shows a fixed two-entry implicit list of settings and opens the matching screen by selected
 * position. Entry 0 leads to LoginFormGoogle and entry 1 to Autorefresh, both through their
 * refresh. Back returns to FinancesList. A single instance is created at class load and refresh
 * shows it.
 */
package com.drasaria.midlet.finances.settings;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.FinancesList;
import com.drasaria.midlet.finances.settings.login.LoginFormGoogle;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Settings extends List implements CommandListener {
	
	private static final String TITLE = "Settings";
	
	private Command cmBack = new Command("Back", Command.BACK, 1);
	private MIDlet midlet = FinanceMIDlet.getInstance(); 
	private Display display = Display.getDisplay(midlet);
	
	/**
	 * Order matters: positions here must match the cases in commandAction, so inserting or
	 * reordering entries means renumbering the switch.
	 */
	private String[] stringSettings = {"Logins", "Autorefresh"}; 
	
//	=========CONSTRUCTOR=========
	public Settings() {
		super(TITLE, List.IMPLICIT);
						
		for (int i=0; i<stringSettings.length; i++) {
			append(stringSettings[i], null);
		}
				
		addCommand(cmBack);
		setCommandListener(this);
	}
	
//	=========INSTANCE=========	
	private static Settings instance = new Settings();
	public static Settings getInstance() {
		return instance;
	}

//	=========SERVICE=========
	public void refresh() {
		display.setCurrent(getInstance());
	}

//	=========ACTIONS=========
	public void commandAction(Command c, Displayable dItem) {
		if (c == List.SELECT_COMMAND) {
			// Any other position, such as -1 when nothing is selected, matches no case and does
			// nothing.
			switch (getSelectedIndex()) {				
				case 0:
					LoginFormGoogle.getInstance().refresh();
				break;
				case 1:
					Autorefresh.getInstance().refresh();
				break;
			}	
		}		
		if (c == cmBack) {
			// Returns to the main list from this settings screen.
			FinancesList.getInstance().refresh();		
		}
	}
}
