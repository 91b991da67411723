/*
 * Shows a donation and contact notice whose text is cleared and appended again on every refresh.
 * The shared instance is made current first, and Back returns control to FinancesList's refresh.
 */
package com.drasaria.midlet.finances.settings;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.FinancesList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Register extends Form implements CommandListener {
	
	private static final String TITLE = "Register";
	
	private Command cmBack = new Command("Back", Command.BACK, 1);
	private MIDlet midlet = FinanceMIDlet.getInstance(); 
	private Display display = Display.getDisplay(midlet);
	
//	=========CONSTRUCTOR=========
	public Register() {
		super(TITLE);
		
		addCommand(cmBack);
		setCommandListener(this);
	}
	
//	=========INSTANCE=========	
	private static Register instance = new Register();
	public static Register getInstance() {
		return instance;
	}

//	=========SERVICE=========
	public void refresh() {
		// The form is made current before its items are rebuilt.
		display.setCurrent(getInstance());
		
		// Without deleteAll, each visit would append another copy of the text.
		deleteAll();
		append("   My Portfolio is donateware from AppWorks. \n" +
						"\n" +
						"   If you like this app, please donate at www.appworks.example \n" +
						"\n" +
						"   On appworks.example you will find more useful apps for your mobile, so visit us now!"
				);
	}

//	=========ACTIONS=========
	public void commandAction(Command c, Displayable dItem) {		
		if (c == cmBack) {
			FinancesList.getInstance().refresh();		
		}
	}
}
