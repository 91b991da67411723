package com.drasaria.midlet.finances.connect;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.DetailSymbolFirm;
import com.drasaria.midlet.finances.FinancesList;
import com.drasaria.midlet.finances.settings.login.LoginFormGoogle;
import com.drasaria.midlet.rsf.RecordStoreFinanceGoogle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

/**
 * Runs the whole exchange: authenticate, fetch the cookie, download the portfolio CSV, then store
 * it with the response's date.
 */
public class Google implements Runnable {
	private FinanceMIDlet midlet;
	private String login;
	private String passwd;
	private RecordStoreFinanceGoogle recordStore;
	private String timefile;

	private static final String URL_ACCOUNTS = "https://www.google.com/accounts/ClientLogin";
	private static final String URL_FINANSE = "https://www.google.com/finance/portfolio?action=view&pid=1";
											 
	/**
	 * One connection field is shared by all three request methods, so their calls must not
	 * overlap.
	 */
	private HttpConnection conn = null;
	private String[] authenticate = null;
	private String cookie = null;

	/**
	 * Built eagerly when the class loads. The constructor reads the FinanceMIDlet and
	 * LoginFormGoogle singletons, so both must be ready first.
	 */
	private static Google instance = new Google();

	public static Google getInstance() {
		return instance;
	}

	/**
	 * Create a instance class
	 */
	private Google() {
		midlet = FinanceMIDlet.getInstance();
		this.login = LoginFormGoogle.getInstance().getLogin();
		this.passwd = LoginFormGoogle.getInstance().getPasswd();
		recordStore = new RecordStoreFinanceGoogle("dbGoogleFinances3");
		timefile=null;
	}

	public void run() {

		ConnectGoogleForm connectGoogleForm = null;

		// Cached authentication and cookie are dropped only when both the login and the password
		// differ by reference from what the form now returns.
		if (login != LoginFormGoogle.getInstance().getLogin() && passwd != LoginFormGoogle.getInstance().getPasswd()) {
			login = LoginFormGoogle.getInstance().getLogin();
			passwd = LoginFormGoogle.getInstance().getPasswd();
			authenticate = null;
			cookie = null;
		}

		try {
			// When an earlier run left authentication and cookie set, both steps are skipped and
			// connectGoogleForm stays null. The download then runs with no progress screen.
			if (authenticate == null) {
				connectGoogleForm = ConnectGoogleForm.getInstance();
				connectGoogleForm.refresh();
				connectGoogleForm.append("\n Authentication - ");
				Display.getDisplay(midlet).setCurrent(connectGoogleForm);
				authenticate = getAuthHttpConnection(URL_ACCOUNTS, login, passwd);
				connectGoogleForm.append("Ok");
				Display.getDisplay(midlet).setCurrent(connectGoogleForm);
			}

			if (authenticate != null && cookie == null) {
				if (connectGoogleForm == null) {
					connectGoogleForm = ConnectGoogleForm.getInstance();
					connectGoogleForm.refresh();
				}
				connectGoogleForm.append("\n Get Cookies - ");
				Display.getDisplay(midlet).setCurrent(connectGoogleForm);
				cookie = getCookieHttpConnection(URL_FINANSE, authenticate);
				connectGoogleForm.append("Ok");
				Display.getDisplay(midlet).setCurrent(connectGoogleForm);
			}

			if (authenticate != null && cookie != null) {
				if (connectGoogleForm  != null) {
					connectGoogleForm .append("\n Get data - ");
					Display.getDisplay(midlet).setCurrent(connectGoogleForm );
				}
				StringBuffer stringBufferFile = getFileHttpConnection(URL_FINANSE + "?action=view&pid=1&pview=sview&output=csv",
						cookie);
				if (connectGoogleForm  != null){
					connectGoogleForm .append("Ok");
					Display.getDisplay(midlet).setCurrent(connectGoogleForm );
				}

				// The store is emptied, then holds exactly two records in this order: the CSV
				// text, then the response date header.
				recordStore.deleteAllRecord();
				recordStore.openRecStore();
				recordStore.addRecord(stringBufferFile.toString());
				recordStore.addRecord(timefile);
				recordStore.closeRecStore();
				
				// With no progress screen, only a list or detail screen already on display is
				// refreshed.
				if (connectGoogleForm  != null)
					FinancesList.getInstance().refresh();
				else if (FinancesList.getInstance().isShown())
					FinancesList.getInstance().refresh();
				else if (DetailSymbolFirm.getInstance().isShown())
					DetailSymbolFirm.getInstance()
							.refresh(FinancesList.getInstance().getSymbolHistorical());

				connectGoogleForm  = null;
			} else {
				// Reached when authentication or cookie is null. It falls into the same handler as
				// network failures.
				throw new IOException("Load of information it is not");
			}

		} catch (IOException ioe) {
			// Failures are shown only if the progress form was used in this run; otherwise they
			// are only logged.
			if (connectGoogleForm  != null)
				connectGoogleForm
						.refresh("\nConnecting not successful \nPlease make an" + " attempt once again.");
			System.out.println("ERR:" + ioe.getMessage());
		}
	}

	/**
	 * Authentication in service
	 * Google.
	 * 
	 * @param url
	 *            http url
	 * @param email
	 *            user name
	 * @param passwd
	 *            password
	 * @return mass with authentication SID LSID Auth
	 * @throws IOException -
	 *             returns error connection
	 */
	private String[] getAuthHttpConnection(String url, String email, String passwd) throws IOException {
		DataInputStream dis = null;
		InputStream is = null;
		DataOutputStream dos = null;
		// Slots are SID, LSID and Auth, in that order.
		String[] result = new String[3];
		try { // It returns a Connection for a
			// particular URL string.
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			// We must first set the request method for the HTTP request to POST.
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			// Preparing connection string
			StringBuffer connectorString = new StringBuffer();
			connectorString.append("accountType=GOOGLE");
			connectorString.append("&Email=" + encode(email));
			connectorString.append("&Passwd=" + encode(passwd));
			connectorString.append("&service=finance");
			connectorString.append("&source=exampleco-finance-0.1");
			// Counts the UTF-8 bytes that are written below. encode() emits only ASCII, so bytes
			// equal characters; for example "accountType=GOOGLE" is 18.
			conn.setRequestProperty("Content-length", Integer.toString(connectorString.toString().getBytes("utf-8").length));
			// The openDataOutputStream() method opens and returns a
			// DataOutputStream to the server. The request body is written
			// to it as UTF-8 bytes.
			dos = conn.openDataOutputStream();
			dos.write(connectorString.toString().getBytes("utf-8"));

			// At this point, a connection has been established with the authorisation server,
			// and our UID and PWD have been sent to it. To see if everything is
			// OK, we check the response code that we get from the server. If it is HTTP_OK(200),
			// then all is well. Other response codes are listed in the HttpConnection documentation.
			int rc = conn.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				System.out.println("getAuthHttpConnection: ");
				System.out.println("HTTP response code: " + rc);
				throw new IOException("Login or password not exist");
			}
			// Any data returned by the server can be processed after the HTTP response
			// code has been checked to be OK. Here, the first thing we do is to open the
			// InputStream (by calling openInputStream()) and wrap it in a DataInputStream.

			is = conn.openInputStream();
			dis = new DataInputStream(is);

			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = dis.read()) != -1) {
				sb.append((char) ch);
			}
			// The offsets 4 and 5 skip "SID=", "LSID=" and "Auth=". Each value ends at the next
			// "\n", so every line needs one. "SID" also matches inside "LSID", so the SID line
			// must come before the LSID line.
			if (((sb.toString().indexOf("SID") != -1) & (sb.toString().indexOf("LSID") != -1) & (sb
					.toString().indexOf("Auth") != -1))) {
				// Authentication authorization
				result[0] = sb.toString().substring(sb.toString().indexOf("SID") + 4,
						sb.toString().indexOf("\n", sb.toString().indexOf("SID")));
				result[1] = sb.toString().substring(sb.toString().indexOf("LSID") + 5,
						sb.toString().indexOf("\n", sb.toString().indexOf("LSID")));
				result[2] = sb.toString().substring(sb.toString().indexOf("Auth") + 5,
						sb.toString().indexOf("\n", sb.toString().indexOf("Auth")));
			} else {
				throw new IOException("Not successful connect");
			}
			return result;
		} catch (ClassCastException cce) {
			System.out.println("getAuthHttpConnection" + "Not an HTTP URL");
			throw new IllegalArgumentException("Not an HTTP URL");
		} finally {
			if (is != null) {
				is.close();
			}
			if (dis != null) {
				dis.close();
			}
			if (dos != null) {
				dos.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Encode value for form
	 * application/x-www-form-urlencoded.
	 * 
	 * @param value
	 *            value of form
	 * @return UTF-8 bytes of value, other than letters, digits and "-_.*", as %XX
	 * @throws IOException -
	 *             returns error encoding
	 */
	private static String encode(String value) throws IOException {
		StringBuffer sb = new StringBuffer();
		byte[] bytes = value.getBytes("utf-8");
		for (int i = 0; i < bytes.length; i++) {
			// Masking turns the signed byte into 0..255. For example, "é" is UTF-8 0xC3 0xA9 and
			// becomes "%C3%A9", while a space becomes "%20", not "+".
			int b = bytes[i] & 0xff;
			// indexOf(int) compares b as a character code.
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) != -1)
				sb.append((char) b);
			else
				sb.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Extract data about user
	 * It is necessary for the further authentication.
	 * 
	 * @param url
	 *            address http Cookie
	 * @param auth
	 *            masses with authentication SID LSID Auth
	 * @return cookies user
	 * @throws IOException
	 *             -
	 *             return error connection
	 */
	public String getCookieHttpConnection(String url, String[] auth) 
			throws IOException {
		String locCookie = null;
		try {
			// No response code is checked here; reading the header sends the request.
			conn = (HttpConnection) Connector.open(url, Connector.READ);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", "SID=" + auth[0] + "; LSID=" + auth[1]);
			// If the response has no set-cookie header, the concatenation ends with the text
			// "null".
			locCookie = "SID=" + auth[0] + "; LSID=" + auth[1] + "; " + conn.getHeaderField("set-cookie");
			conn.close();
		} catch (ClassCastException cce) {
			System.out.println("getSymbolHistoricalCookie" + " not exist");
			throw new IOException("Cookie not exist");
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
		return locCookie;
	}

	/**
	 * Load of information from file.
	 * 
	 * @param url
	 *            file
	 * @param locCookie
	 *            cookie user
	 * @return load of data from file.
	 * @throws IOException
	 *             - returns error connection
	 */
	public StringBuffer getFileHttpConnection(String url, String locCookie) throws IOException {
		DataInputStream dis = null;
		InputStream is = null;

		try {
			conn = (HttpConnection) Connector.open(url, Connector.READ);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie",locCookie);
			// Reading the header sends the request, so timefile is set even when the status then
			// proves not to be 200.
			timefile=conn.getHeaderField("date");
			int rc = conn.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				System.out.println("getFileHttpConnection: ");
				System.out.println("HTTP response code: " + rc);
				throw new IOException("URL not exist");
			}
			is = conn.openInputStream();
			dis = new DataInputStream(is);
			StringBuffer sbFile = new StringBuffer();
			int ch;

			// Each byte is cast straight to a char, so only single-byte (ASCII) content keeps its
			// characters.
			while ((ch = dis.read()) != -1) {
				sbFile.append((char) ch);
			}
			return sbFile;
		} 
		catch (ClassCastException cce) {
			System.out.println("getFileHttpConnection" + "Not an HTTP URL");
			throw new IOException("Not an HTTP URL");
		} finally {
			if (is != null) {
				is.close();
			}
			if (dis != null) {
				dis.close();
			}
			if (conn != null) {
				conn.close();
			}
		}

	}
	/**
	 * @return cookies 
	 */
	public synchronized String getCookie() {
		return this.cookie;
	}
	/**
	 * @return record store
	 */
	public synchronized RecordStoreFinanceGoogle getRecordStore() {
		return this.recordStore;
	}
	/**
	 * @return login.
	 */
	public synchronized String getLogin() {
		return this.login;
	}
	/**
	 * @return password
	 */
	public synchronized String getPasswd() {
		return this.passwd;
	}
	/**
	 * Set login.
	 * @param login
	 */
	public synchronized void setLogin(String login) {
		this.login = login;

	}

	/**
	 * Set password.
	 * 
	 * @param passwd
	 */
	public synchronized void setPasswd(String passwd) {
		this.passwd = passwd;
	}
}
