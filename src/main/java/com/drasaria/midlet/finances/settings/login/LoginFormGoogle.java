/*
 * Shows a single shared form for a login name and password, keeping them as one record in a record
 * store with the two values joined by a newline. refresh loads the stored pair into the text
 * fields and makes the form current. Save replaces the stored record, reloads it into the cached
 * fields and returns to Settings, while Back returns to Settings without saving. The cached login
 * and passwd are what getLogin and getPasswd hand out, so they change only when the store is read.
 */
package com.drasaria.midlet.finances.settings.login;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.settings.Settings;
import com.drasaria.midlet.rsf.RecordStoreFinanceGoogle;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class LoginFormGoogle extends Form implements CommandListener
{
	private static final String TITLE = "Login form ";
	private static final String LOGIN = "Login :";
	private static final String PASSWORD = "Password :";
	
	private FinanceMIDlet midlet = FinanceMIDlet.getInstance();
	private Display display = Display.getDisplay(midlet);
	
	private TextField textFieldLogin = new TextField(LOGIN,"",35, TextField.ANY);
	private TextField textFieldPassword = new TextField(PASSWORD,"",18, TextField.PASSWORD);
	private String login;
	private String passwd;
	
	private Command cmSave = new Command("Save", Command.SCREEN, 1);
	private Command cmBack = new Command("Back", Command.BACK, 1);
	
	private RecordStoreFinanceGoogle recordStore = new RecordStoreFinanceGoogle("dbLoginGoogle7");
	
	private static LoginFormGoogle instance = new LoginFormGoogle();
	
	public static LoginFormGoogle getInstance()
	{
		return instance;
	}
	
	public void refresh()
	{
		getStoreLogin();
		display.setCurrent(this);
	}
	
	/**
	 * Reads record 1 and splits it at the first newline; when that record is absent, the cached
	 * values and text fields keep what they held.
	 */
	private void getStoreLogin()
	{
		recordStore.openRecStore();
		String recstr=recordStore.readRecord(1);
		if(recstr!=null)
		{
			login = recstr.substring(0,recstr.indexOf("\n"));
			passwd = recstr.substring(recstr.indexOf("\n")+1,recstr.length());
		}
		recordStore.closeRecStore();
		if(login != null && passwd != null)
		{
			textFieldLogin.setString(login);
			textFieldPassword.setString(passwd);
		}
	}
	
	/**
	 * Clears the store before adding, so the new login and password are the only record kept.
	 */
	private void addLogin(String login, String passwd)
	{
		recordStore.deleteAllRecord();
		recordStore.openRecStore();
		recordStore.addRecord(login+"\n"+passwd);
		recordStore.closeRecStore();
	}
	
	public LoginFormGoogle()
	{
		super(TITLE);
		getStoreLogin();
		append(textFieldLogin);
		append(textFieldPassword);
		addCommand(cmSave);
		addCommand(cmBack);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if(c == cmSave)
		{
			// When either field is empty, nothing is saved and the form stays shown.
			if(textFieldLogin.getString().equals("") | textFieldPassword.getString().equals(""))
				;
			else
			{
				addLogin(textFieldLogin.getString(),textFieldPassword.getString());
				// Reloading after the write makes getLogin and getPasswd return the values just
				// saved.
				getStoreLogin();
				Settings.getInstance().refresh();
			}			
		}
		
		else
		if(c == cmBack)
		{
			Settings.getInstance().refresh();
		}
		
	}
	public synchronized String getLogin() {
		return login;
	}
	public synchronized String getPasswd() {
		return passwd;
	}
	
}
