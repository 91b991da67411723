/*
 * Runs the real MIDlet against a local HTTPS server process launched from stubs/GoogleStandIn.java
 * and reads that process's standard output. The first output line must announce the server. Every
 * later line is a logged request, which a background thread appends to requests, and csvRequests
 * counts portfolio fetches in that log so a test can compare counts before and after an action.
 * The tests run in name order and build on each other: test2 loads the portfolio that test3 and
 * test5 rely on. Every wait polls with a time limit, so a stuck screen fails the test instead of
 * hanging it.
 */
package com.drasaria.midlet.finances;

import static com.drasaria.midlet.finances.MidletHarness.*;
import static org.junit.Assert.*;

import com.drasaria.midlet.finances.connect.ConnectGoogleForm;
import com.drasaria.midlet.finances.historical.ChooseDate;
import com.drasaria.midlet.finances.historical.DetailHistoricalDate;
import com.drasaria.midlet.finances.historical.ListHistoricalDate;
import com.drasaria.midlet.finances.settings.Autorefresh;
import com.drasaria.midlet.finances.settings.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs that talk to Google, against the stand-in in stubs/ (started here
 * on 127.0.0.1:443; the JVM's hosts file and trust store point www.google.com
 * at it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoogleTest {

	static Process standIn;
	/** The requests the stand-in has logged. */
	static final Vector requests = new Vector();

	@BeforeClass
	public static void startStandInAndMidlet() throws Exception {
		// Uses this JVM's own java binary in source-file mode; merging stderr into stdout means a
		// startup error arrives as the first line checked below.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GoogleStandIn.java")
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		// Blocks until the server prints something; null means the process ended before printing
		// anything.
		String line = out.readLine();
		assertTrue("stand-in did not start: " + line, line != null && line.startsWith("Google stand-in"));
		// Keeps draining the server's output so its writes never stall on a full pipe; Vector is
		// synchronized, so the test thread can read it while this thread appends.
		new Thread(new Runnable() {
			public void run() {
				try {
					for (String request; (request = out.readLine()) != null;)
						requests.addElement(request);
				} catch (Exception e) {
				}
			}
		}).start();
		// The MIDlet starts only once the server is listening; start() does nothing if another
		// test class already started it in this JVM.
		start();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	/**
	 * Matches only GETs to /finance/portfolio that carry output=csv, the requests that return
	 * holdings; the login POST to /accounts/ClientLogin and the cookie POST do not match.
	 */
	static int csvRequests() {
		int count = 0;
		for (int i = 0; i < requests.size(); i++)
			if (((String) requests.elementAt(i)).matches("GET /finance/portfolio.*output=csv.*"))
				count++;
		return count;
	}

	/** Waits until the Connect Google form shows the text, and returns all it shows on one line. */
	static String waitForConnect(String expected) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		String shown;
		// Newlines become spaces so an expected phrase can be matched with contains across the
		// form's item lines.
		while (!(shown = text(ConnectGoogleForm.getInstance()).replace('\n', ' ')).contains(expected)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(shown);
			Thread.sleep(20);
		}
		return shown;
	}

	/** Saves the demo login with this password and picks "Update portfolio" on the main screen. */
	static void update(String passwd) throws Exception {
		saveLogin("demo@appworks.example", passwd);
		select("Back");
		waitFor(FinancesList.getInstance());
		select("Update portfolio");
	}

	@Test
	public void test1WrongPassword() throws Exception {
		update("wrong");
		waitForConnect("Connecting not successful");
		assertSame(ConnectGoogleForm.getInstance(), current());
		// the form offers Back just after the message
		for (long end = System.currentTimeMillis() + 5000; !offers("Back") && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		select("Back");
		waitFor(FinancesList.getInstance());
		// Zero because this test runs first and the rejected login stops the job before any
		// holdings are fetched.
		assertEquals(0, csvRequests());
	}

	@Test
	public void test2UpdatePortfolio() throws Exception {
		update("finance1");
		String progress = waitForConnect("Get data -  Ok");
		// All three steps must report Ok, not just the last one.
		assertTrue(progress, progress.contains("Authentication -  Ok") && progress.contains("Get Cookies -  Ok"));

		FinancesList main = (FinancesList) waitFor(FinancesList.getInstance());
		Date time = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(main.getTitle());
		// A title within a minute of now shows the data was just fetched, not loaded from storage.
		assertTrue(Math.abs(System.currentTimeMillis() - time.getTime()) < 60000);
		Table table = (Table) main.get(0);
		// One DOWN from the first data row selects row 2, the holding that Detail must show.
		table.traverse(Canvas.DOWN, 240, 300, new int[4]);
		select("Detail");
		String detail = text((Form) waitFor(DetailSymbolFirm.getInstance()));
		assertTrue(detail, detail.contains("Symbol : AAPL\nLast price : 237.40\n"));
		select("Back");
		waitFor(main);
	}

	@Test
	public void test3History() throws Exception {
		select("History");
		Form dates = (Form) waitFor(ChooseDate.getInstance());
		long day = 24 * 60 * 60 * 1000L;
		((DateField) dates.get(0)).setDate(new Date(System.currentTimeMillis() - 2 * day));
		select("Connect");
		List list = (List) waitFor(ListHistoricalDate.getInstance());
		assertEquals("History Date : AAPL", list.getTitle());
		SimpleDateFormat written = new SimpleDateFormat("d-MMM-yy", Locale.US);
		assertEquals(3, list.size());
		// The list is newest first: index 0 is today and index 2 is the start day chosen two days
		// back.
		assertEquals(written.format(new Date()), list.getString(0));
		assertEquals(written.format(new Date(System.currentTimeMillis() - 2 * day)), list.getString(2));

		list.setSelectedIndex(1, true);
		select("Detail");
		String detail = text((Form) waitFor(DetailHistoricalDate.getInstance()));
		assertEquals("Date : " + list.getString(1) + "\nOpen : 234.70\nHigh : 237.30\nLow : 233.75\n"
				+ "Close : 236.15\nVolume : 48337000\n", detail);
		select("Back");
		waitFor(list);
		select("Back");
		waitFor(dates);
		select("Back");
		waitFor(FinancesList.getInstance());
	}

	@Test
	public void test4Autorefresh() throws Exception {
		int before = csvRequests();
		Form form = (Form) openSettings(1, Autorefresh.getInstance());
		((TextField) form.get(0)).setString("1");
		select("Save");
		waitFor(Settings.getInstance());
		long end = System.currentTimeMillis() + 20000;
		// Waits both for a new CSV request and for the refresh thread to finish, so the later
		// screens are not changed mid-test; on timeout the assertion below reports the count.
		while ((csvRequests() == before || FinancesList.getInstance().getGoogleThread().isAlive())
				&& System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Exactly one more fetch is expected within the window.
		assertEquals(before + 1, csvRequests());

		select("Back");
		waitFor(FinancesList.getInstance());
		form = (Form) openSettings(1, Autorefresh.getInstance());
		TextField minutes = (TextField) form.get(0);
		assertEquals("1", minutes.getString());

		// whole minutes only; an emptied field turns autorefresh off
		try {
			// A TextField whose constraints refuse the text throws IllegalArgumentException from
			// setString, which is what the catch expects.
			minutes.setString(".5");
			fail("the minutes field took a decimal point");
		} catch (IllegalArgumentException refused) {
		}
		minutes.setString("");
		select("Save");
		select("Back");
		waitFor(FinancesList.getInstance());
		// Saving the emptied field stores 0, which is shown on reopening.
		assertEquals("0", ((TextField) ((Form) openSettings(1, Autorefresh.getInstance())).get(0)).getString());
		select("Back");
		select("Back");
		waitFor(FinancesList.getInstance());
	}

	@Test
	public void test5OtherLoginWithFormCharacters() throws Exception {
		int before = csvRequests();
		// The '+' and '&' must be form-encoded in the login body, because the server splits its
		// parameters on '&' and decodes them with URLDecoder, which turns a raw '+' into a space.
		saveLogin("rd+portfolio@appworks.example", "r&d+2026");
		select("Back");
		waitFor(FinancesList.getInstance());
		select("Update portfolio");
		long end = System.currentTimeMillis() + 20000;
		while (csvRequests() == before && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertEquals(before + 1, csvRequests());
		// its one holding, though the last portfolio's second holding (AAPL) was selected
		waitFor(FinancesList.getInstance());
		select("Detail");
		assertTrue(text((Form) waitFor(DetailSymbolFirm.getInstance())).contains("Symbol : MSFT\n"));
	}
}
