package com.drasaria.midlet.finances;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.settings.Settings;
import com.drasaria.midlet.finances.settings.login.LoginFormGoogle;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in headless MicroEmulator inside the test's JVM
 * (system class loader, so the test sees the MIDlet's own singletons) and
 * works its screens as a user does: commands only from those the current
 * screen has added, chosen by label.
 */
class MidletHarness {

	/**
	 * Guarded by the synchronized start(); the first caller launches, and later callers return at
	 * once.
	 */
	private static boolean started = false;

	static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		new Thread(new Runnable() {
			public void run() {
				// "--rms memory" keeps record stores in memory, so each JVM starts with nothing
				// stored.
				Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
						"com.drasaria.midlet.FinanceMIDlet"});
			}
		}).start();
		long end = System.currentTimeMillis() + 20000;
		// the MIDlet's own thread makes its display and classes: wait until it shows its first screen
		while (FinanceMIDlet.getInstance() == null || MIDletBridge.getMIDletContext(FinanceMIDlet.getInstance()) == null
				|| display() == null || current() == null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("My Portfolio did not start");
			Thread.sleep(50);
		}
	}

	/** The MIDlet's display, once the MIDlet has made it. */
	static DisplayAccess display() {
		// Throws NullPointerException before the MIDlet is registered; callers go through start()
		// first.
		return MIDletBridge.getMIDletAccess(FinanceMIDlet.getInstance()).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Waits until the screen is current and returns it. */
	static Displayable waitFor(Displayable screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (current() != screen) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not shown: " + screen.getTitle() + ", current: " + current().getTitle());
			Thread.sleep(20);
		}
		return screen;
	}

	/** The commands the screen has added, as its menu offers them. */
	static Vector commands(Displayable d) throws Exception {
		// getCommands is not public in the emulator's Displayable, so it is reached by reflection.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		return (Vector) getCommands.invoke(d);
	}

	/** Picks the command with this label from the current screen's menu. */
	static void select(String label) throws Exception {
		Displayable d = current();
		Vector commands = commands(d);
		for (int i = 0; i < commands.size(); i++)
			if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
				action((Command) commands.elementAt(i), d);
				return;
			}
		throw new AssertionError("no command " + label + " on " + d.getTitle());
	}

	/** Hands a command to the screen the way the emulator's menu does, and lets the display settle
	 * (a MIDlet that has ended settles no more). */
	static void action(Command c, Displayable d) throws InterruptedException {
		Display display = display().getDisplay();
		// callSerially queues a marker behind the work this command starts on the event thread.
		// Waiting for the marker lets the screen change land before the caller goes on.
		display().commandAction(c, d);
		final boolean[] done = {false};
		display.callSerially(new Runnable() {
			public void run() {
				synchronized (done) {
					done[0] = true;
					done.notify();
				}
			}
		});
		synchronized (done) {
			// The flag is checked first because the marker may already have run, and its notify
			// would then be lost. An ended MIDlet never runs it, so the wait gives up after 5 s.
			if (!done[0])
				done.wait(5000);
		}
	}

	/** The text a form shows: each item's label and text, a line each. */
	static String text(Form form) {
		// Null labels are skipped, and non-StringItem items add only their label. Every item ends
		// with '\n', even an empty one.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item.getLabel() != null)
				sb.append(item.getLabel());
			if (item instanceof StringItem)
				sb.append(((StringItem) item).getText());
			sb.append('\n');
		}
		return sb.toString();
	}

	/** True when the current screen's menu offers this label. */
	static boolean offers(String label) throws Exception {
		Vector commands = commands(current());
		for (int i = 0; i < commands.size(); i++)
			if (((Command) commands.elementAt(i)).getLabel().equals(label))
				return true;
		return false;
	}

	/** Main screen: Settings, then the list's item with this index. */
	static Displayable openSettings(int index, Displayable screen) throws Exception {
		select("Settings");
		List settings = (List) waitFor(Settings.getInstance());
		// Selecting and then firing SELECT_COMMAND mirrors a user's pick. Callers use index 0 for
		// the login form and 1 for Autorefresh.
		settings.setSelectedIndex(index, true);
		action(List.SELECT_COMMAND, settings);
		return waitFor(screen);
	}

	/** Main screen: Settings, "Logins". */
	static Form openLogins() throws Exception {
		return (Form) openSettings(0, LoginFormGoogle.getInstance());
	}

	/** Main screen: Settings, "Logins", types the login and password, Save. */
	static void saveLogin(String login, String passwd) throws Exception {
		Form form = openLogins();
		((TextField) form.get(0)).setString(login);
		((TextField) form.get(1)).setString(passwd);
		select("Save");
	}
}
