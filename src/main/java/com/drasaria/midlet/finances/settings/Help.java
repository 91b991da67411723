/*
 * Shows a fixed help text, built once in the constructor as a sequence of StringItems. Font size
 * sets the levels: a large title, medium section headings, and small body paragraphs, all in bold.
 * Blank StringItems space the blocks apart. A single shared instance is built at class load;
 * refresh only displays it, and Back returns to FinancesList.
 */
package com.drasaria.midlet.finances.settings;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.FinancesList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Help extends Form implements CommandListener {
	
	private static final String TITLE = "Help";
	
	private Command cmBack = new Command("Back", Command.BACK, 1);
	/**
	 * Initialized when the static instance is created, so FinanceMIDlet.getInstance() must already
	 * return the MIDlet at that point.
	 */
	private MIDlet midlet = FinanceMIDlet.getInstance(); 
	private Display display = Display.getDisplay(midlet);
	
//	=========CONSTRUCTOR=========
	public Help() {
		super(TITLE);
		
		// Reused for every styled item: each append assigns the new item here and the setFont
		// right after it styles that item. A setFont moved past the next assignment would style
		// the wrong item.
		StringItem tempStringItem;
		// The title is the only item in SIZE_LARGE.
		append(tempStringItem = new StringItem(null, "Help of My Portfolio 1.0 \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		// Blank items made only of a line break separate the blocks; they keep the default font.
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, "General Information  \n"));
		// Section headings use SIZE_MEDIUM; since all text is bold, only size tells headings from
		// body text.
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, 
				"My Portfolio application is meant for updating your portfolio" +
				" from Google Finance in the real time on your mobile. " +
				"With My Portfolio you will always" +
				" be up to date with your portfolio courses.  \n"));
		// Body paragraphs all use bold SIZE_SMALL.
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null,
				"Attention: in order to use My Portfolio application you need to have valid login to" +
				" your Google Finance and your portfolio created online in Google Finance.  \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, "Application first start \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null,
				"At the application first start there is no data saved yet. " +
				"In order to start downloading your portfolio please press " +
				"Options \u2013 Settings and define your Login and Password " +
				"to Google Finance. \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null,
				"After that you should press Update and all data of your" +
				" portfolio will be downloaded and shown to you as a list.  \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, "Application in action \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null,
				"My Portfolio downloads the information about your portfolio " +
				"form Google finance. The information is shown as a list with following columns: \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// The four column names are appended with no blank items between them, so they read as
		// consecutive lines of one list.
		append(tempStringItem = new StringItem(null, "   - Symbol \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(tempStringItem = new StringItem(null, "   - Last price \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(tempStringItem = new StringItem(null, "   - Change in percent \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(tempStringItem = new StringItem(null, "   - Mkt Cap \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null,
				"In order to view the last column (Mkt Cap) you should scroll " +
				"to the right on some mobiles. \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null,
				"You can see also full details of every portfolio item in the " +
				"Options- Details menu. \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, "Portfolio update \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null,
				"You may update your data automatically by setting the AutoRefresh function in minutes " +
				"in Options \u2013 Settings. You may update your portfolio also manually any " +
				"time you want. \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, "Info and Support  \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, 
				"More info about My Portfolio and other products you can obtain at " +
				"www.appworks.example  \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		append(new StringItem(null, "\n"));
		append(tempStringItem = new StringItem(null, 
				"If you have any questions or comments please contact us at " +
				"support@appworks.example  \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		
		// Commands are registered after all content; the form has no other command.
		addCommand(cmBack);
		setCommandListener(this);
	}
	
//	=========INSTANCE=========	
	private static Help instance = new Help();
	/**
	 * The whole form is built once when the class loads and the same object is returned every
	 * time.
	 */
	public static Help getInstance() {
		return instance;
	}

//	=========SERVICE=========
	public void refresh() {
		// Nothing is rebuilt because the content never changes; the screen is just made current.
		display.setCurrent(getInstance());
	}

//	=========ACTIONS=========
	public void commandAction(Command c, Displayable dItem) {		
		// Back is the only command this form handles.
		if (c == cmBack) {
			FinancesList.getInstance().refresh();		
		}
	}
}
