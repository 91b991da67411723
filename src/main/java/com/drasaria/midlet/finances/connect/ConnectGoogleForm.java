/*
 * A single shared status screen for a connection attempt: refresh() clears it to a waiting message
 * with only Exit offered, and refresh(String) appends a result line and adds Back, which returns
 * to the finances list.
 */
package com.drasaria.midlet.finances.connect;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.FinancesList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ConnectGoogleForm extends Form implements CommandListener {
	private static final String TITLE = "Connect Google";

	private FinanceMIDlet midlet;
	private Display display;

	private Command cmExit;
	private Command cmBack;

	/**
	 * Created when the class loads, so FinanceMIDlet.getInstance() must already yield the running
	 * MIDlet for Display.getDisplay to work.
	 */
	private static ConnectGoogleForm instance = new ConnectGoogleForm();

	/**
	 * @return instance
	 */
	public static ConnectGoogleForm getInstance() {
		return instance;
	}

	/**
	 * Appends a message, offers the back command and shows the form.
	 */
	public void refresh(String message) {
		// Nothing is cleared here, so the message follows any progress lines already appended.
		append(message);
		addCommand(cmBack);
		display.setCurrent(this);
	}

	/**
	 * Clears the form and shows the waiting message.
	 */
	public void refresh() {
		this.deleteAll();
		// Hides Back while connecting; removing a command the form lacks does nothing.
		removeCommand(cmBack);
		append("Connecting...\nPlease wait.");
		display.setCurrent(this);
	}

	/**
	 * Create a instance class
	 */
	private ConnectGoogleForm() {
		super(TITLE);

		midlet = FinanceMIDlet.getInstance();
		display = Display.getDisplay(midlet);

		cmExit = new Command("Exit", Command.EXIT, 1);
		cmBack = new Command("Back", Command.SCREEN, 1);

		this.addCommand(cmExit);
		this.setCommandListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == cmBack) {
			FinancesList.getInstance().refresh();
		}

		if (command == cmExit)
			midlet.notifyDestroyed();
	}
}
