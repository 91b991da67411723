/*
 * Builds a fixed information screen once, in the constructor, with a large bold heading line above
 * plain contact text. refresh only makes the shared instance current, and Back returns control to
 * FinancesList's refresh.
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

public class Aboutus extends Form implements CommandListener {
	
	private static final String TITLE = "About us";
	
	private Command cmBack = new Command("Back", Command.BACK, 1);
	private MIDlet midlet = FinanceMIDlet.getInstance(); 
	private Display display = Display.getDisplay(midlet);
	
//	=========CONSTRUCTOR=========
	public Aboutus() {
		super(TITLE);
		
		StringItem tempStringItem;
		// The assignment inside append keeps a reference so that only this heading line gets the
		// large bold system font.
		append(tempStringItem = new StringItem(null, "   My Portfolio v. 1.0 \n"));
		tempStringItem.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		// An empty-label item holding just a line break adds spacing under the heading.
		append(new StringItem(null, "\n"));
		append("   from AppWorks \n" +
				"\n" +
				"   Web:\n" +				
				"www.appworks.example \n" +
				"\n" +
				"   Support:\n" +				
				"support@appworks.example");
		
		addCommand(cmBack);
		setCommandListener(this);
	}
	
//	=========INSTANCE=========	
	private static Aboutus instance = new Aboutus();
	public static Aboutus getInstance() {
		return instance;
	}

//	=========SERVICE=========
	public void refresh() {
		// No rebuild is needed here because the content never changes after construction.
		display.setCurrent(getInstance());
	}

//	=========ACTIONS=========
	public void commandAction(Command c, Displayable dItem) {		
		if (c == cmBack) {
			FinancesList.getInstance().refresh();		
		}
	}
}
