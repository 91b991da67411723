/*
 * Drives the MIDlet's screens with an empty in-memory record store and no network. The tests run
 * in name order, and each one ends on the main screen for the next. test3 writes a CSV record and
 * a time record straight into the store, then checks that the table keeps its selection and scroll
 * across a visit to Help. test4 reads the row left selected, and test6 ends the MIDlet, so it has
 * to run last.
 */
package com.drasaria.midlet.finances;

import static com.drasaria.midlet.finances.MidletHarness.*;
import static org.junit.Assert.*;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.connect.Google;
import com.drasaria.midlet.finances.settings.Help;
import com.drasaria.midlet.finances.settings.Settings;
import com.drasaria.midlet.finances.settings.login.LoginFormGoogle;
import com.drasaria.midlet.rsf.RecordStoreFinanceGoogle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The screens of My Portfolio without the network, in the order a user
 * meets them: first start, logins, the stored portfolio in its table.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

	/**
	 * The quoted second name holds a comma and must stay one field; test4 expects the quotes kept.
	 * Three data rows put the valid selections at 1 to 3.
	 */
	static final String CSV = "Name,Symbol,Last price,Change,Mkt cap\n"
			+ "Alpha Inc.,AAA,10.00,+0.10,1.20B\n"
			+ "\"Beta, Corp.\",BBB,20.00,-0.20,3.40B\n"
			+ "Gamma Ltd,CCC,30.00,+0.30,5.60B\n";

	/**
	 * Stored as the second record; the main screen shows it unchanged as its title.
	 */
	static final String TIME = "Thu, 10 Dec 2026 12:00:00 GMT";

	@BeforeClass
	public static void startMidlet() throws Exception {
		start();
	}

	@Test
	public void test1StartWithNothingStored() throws Exception {
		assertSame(FinancesList.getInstance(), current());
		assertTrue(text(FinancesList.getInstance()).startsWith("No Portfolio data saved."));
		assertFalse(commands(current()).isEmpty());
	}

	@Test
	public void test2Logins() throws Exception {
		// With an empty password the Save keeps the login form current and stores no login.
		saveLogin("demo@appworks.example", "");
		assertSame(LoginFormGoogle.getInstance(), current());
		assertNull(LoginFormGoogle.getInstance().getLogin());

		((TextField) LoginFormGoogle.getInstance().get(1)).setString("finance1");
		select("Save");
		waitFor(Settings.getInstance());
		select("Back");
		waitFor(FinancesList.getInstance());
		assertTrue(text(FinancesList.getInstance()).startsWith("No data. Press Options - Update Portfolio."));
		assertTrue(offers("Update portfolio"));

		Form form = openLogins();
		assertEquals("demo@appworks.example", ((TextField) form.get(0)).getString());
		assertEquals("finance1", ((TextField) form.get(1)).getString());
		select("Back");
		waitFor(Settings.getInstance());
		select("Back");
		waitFor(FinancesList.getInstance());
	}

	@Test
	public void test3TableKeepsSelectedRow() throws Exception {
		RecordStoreFinanceGoogle recordStore = Google.getInstance().getRecordStore();
		recordStore.deleteAllRecord();
		recordStore.openRecStore();
		// Holdings CSV first, then the time record.
		recordStore.addRecord(CSV);
		recordStore.addRecord(TIME);
		recordStore.closeRecStore();
		FinancesList.getInstance().refresh();

		FinancesList main = (FinancesList) waitFor(FinancesList.getInstance());
		assertEquals(TIME, main.getTitle());
		Table table = (Table) main.get(0);
		assertEquals(1, table.getCurrentY());
		// a viewport of the header and one row: the selected row scrolls into view
		int[] visible = new int[4];
		// A 40-pixel viewport fits only the header and a few rows. UP at row 1 stays there, five
		// DOWNs stop at the last row, 3, and moving to row 3 scrolls translatedy above 0. One UP
		// back to row 2 keeps part of that scroll.
		table.traverse(Canvas.UP, 240, 40, visible);
		assertEquals(1, table.getCurrentY());
		for (int i = 0; i < 5; i++)
			table.traverse(Canvas.DOWN, 240, 40, visible);
		assertEquals(3, table.getCurrentY());
		table.traverse(Canvas.UP, 240, 40, visible);
		assertTrue(table.getTranslatedy() > 0);

		select("Help");
		assertTrue(text((Form) waitFor(Help.getInstance())).startsWith("Help of My Portfolio 1.0"));
		select("Back");
		waitFor(main);
		// Coming back from Help rebuilds the table, so the new Table must carry over both the
		// selection and the scroll offset.
		assertNotSame(table, main.get(0));
		assertEquals(2, ((Table) main.get(0)).getCurrentY());
		assertEquals(table.getTranslatedy(), ((Table) main.get(0)).getTranslatedy());
	}

	@Test
	public void test4Detail() throws Exception {
		select("Detail");
		// The quotes around the comma-holding name show up in the detail as written.
		assertEquals("Name : \"Beta, Corp.\"\nSymbol : BBB\nLast price : 20.00\nChange : -0.20\nMkt cap : 3.40B\n",
				text((Form) waitFor(DetailSymbolFirm.getInstance())));
		select("Back");
		assertEquals(2, ((Table) ((Form) waitFor(FinancesList.getInstance())).get(0)).getCurrentY());
	}

	@Test
	public void test5AboutUsAndRegister() throws Exception {
		// Each entry holds a command label, which is also the form's title, and two texts the form
		// must contain.
		String[][] screens = {{"About us", "My Portfolio v. 1.0", "support@appworks.example"},
				{"Register", "My Portfolio is donateware from AppWorks.", "www.appworks.example"}};
		for (int i = 0; i < screens.length; i++) {
			select(screens[i][0]);
			Form form = (Form) current();
			assertEquals(screens[i][0], form.getTitle());
			assertTrue(text(form).contains(screens[i][1]) && text(form).contains(screens[i][2]));
			select("Back");
			waitFor(FinancesList.getInstance());
		}
	}

	@Test
	public void test6Exit() throws Exception {
		select("Exit");
		long end = System.currentTimeMillis() + 20000;
		// After Exit the emulator's current MIDlet changes once this one has ended; the loop polls
		// for that with a time limit.
		while (MIDletBridge.getCurrentMIDlet() == FinanceMIDlet.getInstance() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertNotSame(FinanceMIDlet.getInstance(), MIDletBridge.getCurrentMIDlet());
	}
}
