/*
 * Downloads historical price data for the selected symbol from Google Finance in two HTTP steps
 * and parses the CSV reply into rows. run takes the session cookie, the symbol and the start and
 * end dates from other singletons. It loads the symbol's historical page, cuts the cid out of a
 * hidden form input, and builds a CSV URL with the date range. It then downloads and splits that
 * file and refreshes the historical date list, which reads the rows through
 * getRowsHistoricalVectorFile. Both download methods use the conn field and the cookie that run
 * stores, so run must set the cookie before they are called.
 */
package com.drasaria.midlet.finances.connect;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.FinancesList;
import com.drasaria.midlet.finances.historical.ChooseDate;
import com.drasaria.midlet.finances.historical.ListHistoricalDate;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;

public class GoogleHistorical implements Runnable {
	private FinanceMIDlet midlet;
	private Vector rowsHistoricalVectorFile;
	private StringBuffer strBuffHistSymb;
	private StringBuffer stringBufferHistoricalFile;

	/**
	 * Shared by both download methods; each opens and closes its own connection, and the field
	 * keeps the closed reference afterwards.
	 */
	private HttpConnection conn = null;
	private String cookie = null;
	/**
	 * Holds the page text first, then the bare cid, and finally the full CSV download URL.
	 */
	private String strTemp;

	/**
	 * Create a instance class
	 */
	public GoogleHistorical() {
		midlet = FinanceMIDlet.getInstance();
	}

	/**
	 * Created eagerly, so the constructor's FinanceMIDlet.getInstance() call runs when this class
	 * is first loaded.
	 */
	private static GoogleHistorical instance = new GoogleHistorical();

	public static GoogleHistorical getInstance() {
		return instance;
	}

	public void run() {
		ConnectGoogleForm connectGoogleForm = ConnectGoogleForm.getInstance();
		String symbolTmp = FinancesList.getInstance().getSymbolHistorical();
		try {
			// The assignment stores the cookie for both requests; if any of the four values is
			// null, control goes to the else branch, whose IOException is caught below to show the
			// failure text.
			if ((this.cookie = Google.getInstance().getCookie()) != null && symbolTmp != null
					&& ChooseDate.getInstance().getStartDate() != null && ChooseDate.getInstance().getEndDate() != null) {
				connectGoogleForm.refresh();
				connectGoogleForm.append("\n Get Symbol - ");
				Display.getDisplay(midlet).setCurrent(connectGoogleForm);

				strBuffHistSymb = getHistoricalHttpConnection("https://www.google.com/finance/historical?q=",
						symbolTmp);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(ChooseDate.getInstance().getStartDate().getDate());

				String strTmp = ChooseDate.getInstance().getStartDate().getDate().toString();
				// Date.toString starts with weekday and month abbreviation, so dropping the text
				// up to the first space and keeping the next word gives the month; a month Mar and
				// day 4 yield "Mar+4%2C+" followed by the year, %2C being an encoded comma.
				strTmp = strTmp.substring(strTmp.indexOf(" ") + 1);
				strTmp = strTmp.substring(0, strTmp.indexOf(" ")) + "+" + (calendar.get(Calendar.DAY_OF_MONTH))
						+ "%2C+" + (calendar.get(Calendar.YEAR));

				String dateRange = "&startdate=" + strTmp + "&enddate=";

				// The same Calendar is reused, so it must be reset to the end date before reading
				// its day and year.
				calendar.setTime(ChooseDate.getInstance().getEndDate().getDate());

				strTmp = ChooseDate.getInstance().getEndDate().getDate().toString();
				strTmp = strTmp.substring(strTmp.indexOf(" ") + 1);
				strTmp = strTmp.substring(0, strTmp.indexOf(" ")) + "+" + (calendar.get(Calendar.DAY_OF_MONTH))
						+ "%2C+" + (calendar.get(Calendar.YEAR));

				dateRange = dateRange + strTmp;

				strTemp = strBuffHistSymb.toString();
				// The cid is the text between the hidden-input marker and the next closing quote
				// and bracket.
				strTemp = strTemp.substring(strTemp.indexOf("<input type=hidden"
						+ " name=cid value=\"") + "<input type=hidden name=cid value=\"".length(), strTemp
						.length());
				strTemp = strTemp.substring(0, strTemp.indexOf("\">"));
				strTemp = "https://www.google.com/finance/historical?cid="
						+ strTemp + dateRange + "&output=csv";

				connectGoogleForm.append("Ok");
				connectGoogleForm.append("\n Get data - ");
				Display.getDisplay(midlet).setCurrent(connectGoogleForm);

				stringBufferHistoricalFile = getFileHistoricalHttpConnection(strTemp);

				rowsHistoricalVectorFile = getVectorFile(stringBufferHistoricalFile);
				
				connectGoogleForm.append("Ok");
				Display.getDisplay(midlet).setCurrent(connectGoogleForm);

				// Runs after the rows are stored, so the list can read the fresh data.
				ListHistoricalDate.getInstance().refresh();

			} else {
				throw new IOException("Load of information it is not");
			}

		} catch (IOException ioe) {
			if (connectGoogleForm != null)
				connectGoogleForm
						.refresh("\nConnecting not successful \nPlease make an " + "attempt once again.");
			System.out.println("ERR:" + ioe.getMessage());
		}
	}

	/**
	 * Splits CSV data into rows of fields.
	 * 
	 * @param sbFile
	 *            File
	 */
	public Vector getVectorFile(StringBuffer sbFile) {
		Vector rows = new Vector();
		char ch;
		int countSize = 0;
		// Counts commas in the first line to size every row array; quoted commas in that line are
		// counted too, and input without any newline runs past the end and throws
		// StringIndexOutOfBoundsException.
		for (int j = 0; (ch = sbFile.charAt(j)) != '\n'; j++) {
			if (ch == ',')
				countSize++;
		}
		StringBuffer strTemp = new StringBuffer();
		String[] strRow = new String[countSize + 1];
		int count = 0;
		// True while outside double quotes; a comma inside quotes stays part of the field.
		boolean ind = true;
		for (int i = 0; i < sbFile.length(); i++) {
			ch = sbFile.charAt(i);
			// Quote characters are appended as well, so a line a,"b,c",d becomes the fields a,
			// "b,c" with its quotes, and d.
			if (!((ind == true) && (ch == ',')) && (ch != '\n')) {
				strTemp.append(ch);
			}
			if (ch == '\"') {
				if (ind)
					ind = false;
				else
					ind = true;
			}
			if ((ind == true) && (ch == ',')) {
				strRow[count++] = strTemp.toString();
				strTemp = new StringBuffer();
			}
			// Only a newline ends a row, so a last line without a trailing newline is never added;
			// a fresh array is made so stored rows are not overwritten.
			if (ch == '\n') {
				strRow[count] = strTemp.toString();
				strTemp = new StringBuffer();
				count = 0;
				rows.addElement(strRow);
				strRow = new String[countSize + 1];
			}
		}
		return rows;
	}

	/**
	 * Load the file with historical data.
	 * 
	 * @param url
	 *            - address file.
	 * @return the file with historical data.
	 * @throws IOException
	 *             - returns error connection
	 */
	public StringBuffer getFileHistoricalHttpConnection(String url) throws IOException {
		DataInputStream dis = null;
		InputStream is = null;

		try {
			// A URL that does not yield an HttpConnection raises ClassCastException, turned into
			// IOException below.
			conn = (HttpConnection) Connector.open(url, Connector.READ);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", this.cookie);
			// Any code other than 200 throws IOException, which run reports as a failed
			// connection.
			int rc = conn.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				System.out.println("getFileHistoricalHttpConnection: ");
				System.out.println("HTTP response code: " + rc);
				throw new IOException("Not an HTTP URL");
			}
			is = conn.openInputStream();
			dis = new DataInputStream(is);
			StringBuffer sbFile = new StringBuffer();
			int ch;

			// Each byte becomes one char with no charset decoding.
			while ((ch = dis.read()) != -1) {
				sbFile.append((char) ch);
			}

			return sbFile;
		} catch (ClassCastException cce) {
			System.out.println("getFileHistoricalHttpConnection" + "Not an HTTP URL");
			throw new IOException("Not an HTTP URL");
		} finally {
			// Runs on return and on throw; an IOException from a close would replace the exception
			// in flight.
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
	 * Connecting to the Historical service
	 * Google.
	 * 
	 * @param url
	 *            base address of the historical page
	 * @param symbol
	 *            Symbol company title
	 * @return page content containing the cid
	 * @throws IOException
	 *             -
	 *             return error connection
	 */
	public StringBuffer getHistoricalHttpConnection(String url, String symbol)
			throws IOException {
		DataInputStream dis = null;
		InputStream is = null;

		try {

			// The symbol is appended to the URL as given, without encoding.
			conn = (HttpConnection) Connector.open(url + symbol, Connector.READ);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", this.cookie);
			int rc = conn.getResponseCode();
			if (rc != HttpConnection.HTTP_OK) {
				System.out.println("getHistoricalHttpConnection: ");
				System.out.println("HTTP response code: " + rc);
				throw new IOException("Not an HTTP URL");
			}
			is = conn.openInputStream();
			dis = new DataInputStream(is);
			StringBuffer sbFile = new StringBuffer();
			int ch;

			while ((ch = dis.read()) != -1) {
				sbFile.append((char) ch);
			}

			// The whole HTML page is returned; run searches it for the cid.
			return sbFile;
		} catch (ClassCastException cce) {
			System.out.println("getHistoricalHttpConnection" + "Not an HTTP URL");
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
	 * @return vector with historical data
	 */
	public Vector getRowsHistoricalVectorFile() {
		// Null until a run completes; afterwards it holds the rows of the latest successful
		// download.
		return rowsHistoricalVectorFile;
	}
}
