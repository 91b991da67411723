package com.drasaria.midlet.finances;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.connect.Google;
import com.drasaria.midlet.finances.historical.ChooseDate;
import com.drasaria.midlet.finances.settings.Aboutus;
import com.drasaria.midlet.finances.settings.Autorefresh;
import com.drasaria.midlet.finances.settings.Help;
import com.drasaria.midlet.finances.settings.Register;
import com.drasaria.midlet.finances.settings.Settings;
import com.drasaria.midlet.finances.settings.login.LoginFormGoogle;
import com.drasaria.midlet.rsf.RecordStoreFinanceGoogle;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Класс главной формы MIDlet, отображающий список ценных бумаг в портфеле с их
 * рыночными значениями
 * 
 */

public class FinancesList extends Form implements CommandListener {

	/**
	 * Название формы.
	 */
	private static final String TITLE = "Finances";

	/**
	 * Команда действия на нажатие клавиши Детально.
	 */
	private Command cmDetail = new Command("Detail", Command.SCREEN, 1);
	/**
	 * Команда действия для сбора исторических данных по активу.
	 */
	private Command cmHistorical = new Command("History", Command.SCREEN, 2);

	/**
	 * Команда действия для обновления данных портфеля.
	 */
	private Command cmConnect = new Command("Update portfolio", Command.SCREEN, 9);
	/**
	 * Команда действия на нажатие клавиши Настройки.
	 */
	private Command cmSettings = new Command("Settings", Command.SCREEN, 10);
	/**
	 * Команда действия на нажатие клавиши Регистрация.
	 */
	private Command cmRegister = new Command("Register", Command.SCREEN, 11);
	/**
	 * Команда действия на нажатие клавиши Помощь.
	 */
	private Command cmHelp = new Command("Help", Command.SCREEN, 12);
	/**
	 * Команда действия на нажатие клавиши О программе.
	 */
	private Command cmAboutus = new Command("About us", Command.SCREEN, 13);
	/**
	 * Команда действия на нажатие клавиши Выход.
	 */
	private Command cmExit = new Command("Exit", Command.EXIT, 14);
	/**
	 * Строка для хранения символа ценной бумаги для которой выполняется сбор
	 * исторических данных.
	 */
	private String symbolHistorical = null;
	/**
	 * Строка для хранения времени обновления данных биржевых активов.
	 * 
	 */
	private String timefile = null;
	/**
	 * Объект основного класса MIDlet
	 */
	private MIDlet midlet = FinanceMIDlet.getInstance();
	/**
	 * Объект дисплея MIDlet
	 */
	private Display display = Display.getDisplay(midlet);

	/**
	 * Объект для хранения записей в рекорд стор
	 */
	private RecordStoreFinanceGoogle recordStore = Google.getInstance().getRecordStore();

	/**
	 * Матрица для хранения полученных данных.
	 */
	private String[][] stringSymbolFirm = null;
	/**
	 * Таблица для отображения данных по активам портфеля.
	 */
	private Table table = null;

	/**
	 * Поток отвечающий за соединение и загрузку данных из сети Интернет
	 */
	private Thread googleThread = null;
	/**
	 * Таймер для процесса автозагрузки данных из сети Интернет
	 */
	private Timer stockRefresh = null;

	/**
	 * Единственный экземпляр системы
	 */
	private static FinancesList instance = new FinancesList();

	/**
	 * Метод получения единственного экземпляра класса.
	 * 
	 * @return единственный экземпляр класса
	 */
	public static FinancesList getInstance() {
		return instance;
	}

	/**
	 * Метод обновления главной формы системы
	 * 
	 */
	public void refresh() {
		deleteAll();
		recordStore.openRecStore();
		String recstr = recordStore.readRecord(1);
		timefile = recordStore.readRecord(2);

		// Record 2 holds the time of the last update and becomes the form title. Before any update
		// it may be null.
		setTitle(timefile);

		// Update portfolio is offered only once both a login and a password are set.
		if (LoginFormGoogle.getInstance().getLogin() != null
				&& LoginFormGoogle.getInstance().getPasswd() != null) {

			removeCommand(cmConnect);
			addCommand(cmConnect);
			if (recstr != null) {
				Vector symbolFirm = getVectorFile(new StringBuffer(recstr));

				stringSymbolFirm = viewSymbolFirm(symbolFirm);

				// The matrix holds the header row, one row per asset and one empty trailing row,
				// so more than two rows means at least one asset.
				if (stringSymbolFirm != null && stringSymbolFirm.length > 2) {
					//Создание таблицы
					if (table != null && table.getCurrentY() < stringSymbolFirm.length - 1
							&& stringSymbolFirm[table.getCurrentY()][0]
									.equals(symbolHistorical)) {
						// The selection and scroll offset carry over only when the old selected
						// row is in range, the trailing empty row excluded, and still holds the
						// symbol remembered in commandAction. The remembered symbol is then
						// cleared.
						int indCurrentY = table.getCurrentY();
						int indTranslatedy = table.getTranslatedy();
						symbolHistorical = null;
						table = new Table(null);
						table.setRows(stringSymbolFirm.length);
						// Four columns match the four cells viewSymbolFirm keeps from each row.
						table.setCols(4);
						table.setData(stringSymbolFirm);
						table.setCurrentY(indCurrentY);
						table.setTranslatedy(indTranslatedy);
					} else {
						table = new Table(null);
						table.setRows(stringSymbolFirm.length);
						table.setCols(4);
						table.setData(stringSymbolFirm);
					}
					append(table);
					display.setCurrentItem(table);

					removeCommand(cmDetail);
					addCommand(cmDetail);

					// History is offered only once a Google cookie is held.
					if (Google.getInstance().getCookie() != null) {
						removeCommand(cmHistorical);
						addCommand(cmHistorical);
					}
				} else {
					append("No data");
				}
			} else {
				append("No data. Press Options - Update Portfolio.");
			}

		} else {
			append("No Portfolio data saved. Please set up your Google login and press Options - Update Portfolio");
		}
		recordStore.closeRecStore();
		display.setCurrent(getInstance());

	}

	/**
	 * Конструктор класса FinancesList
	 */
	private FinancesList() {
		super(TITLE);
		this.addCommand(cmSettings);
		this.addCommand(cmRegister);
		this.addCommand(cmHelp);
		this.addCommand(cmAboutus);
		this.addCommand(cmExit);

		AutorefreshTimer autorefreshTimer = new AutorefreshTimer();

		stockRefresh = new Timer();

		// The first refresh runs at once, then once every period. The setting is in minutes, so 5
		// gives 300000 ms. A value of zero or less leaves the timer unscheduled.
		if (Autorefresh.getInstance().getTimeAutorefresh() > 0) {
			stockRefresh.schedule(autorefreshTimer, 0, Autorefresh
					.getInstance().getTimeAutorefresh() * 60000);
		}

		this.setCommandListener(this);
	}

	/**
	 * Переопределение базового метода обработки событий на нажатие клавиш.
	 * 
	 */
	public void commandAction(Command c, Displayable d) {

		// Запоминание символа актива, выбранного в таблице.
		if (stringSymbolFirm != null && stringSymbolFirm.length > 2)
			symbolHistorical = stringSymbolFirm[table.getCurrentY()][0];

		// Обработчик команды Детально. Переход на форму DetailSymbolFirm
		// для отображения подробной информации об активе портфеля.
		if (c == cmDetail)
			DetailSymbolFirm.getInstance().refresh(symbolHistorical);

		// Обработчик команды Исторические данные.
		// Переход на форму ChooseDate для отображения исторических данных.
		if (c == cmHistorical)
			ChooseDate.getInstance().refresh();

		// Обработчик команды Обновление данных.
		// Запуск потока загрузки данных, если он ещё не выполняется.
		if (c == cmConnect) {
			// Only one download thread runs at a time. Pressing Update while it is still alive
			// does nothing.
			if (googleThread == null || !googleThread.isAlive()) {
				googleThread = new Thread(Google.getInstance());
				googleThread.start();
			}
		}
		// Обработчик команды Настройки. Переход на форму Settings.
		if (c == cmSettings)
			Settings.getInstance().refresh();

		// Обработчик команды Register. Переход на форму Register
		// для отображения данных о регистрации.
		if (c == cmRegister)
			Register.getInstance().refresh();

		// Обработчик команды Help. Переход на форму Help
		// для отображения справки.
		if (c == cmHelp)
			Help.getInstance().refresh();

		// Обработчик команды Aboutus. Переход на форму Aboutus
		// для отображения данных о системе.
		if (c == cmAboutus)
			Aboutus.getInstance().refresh();

		/**
		 * Обработчик команды Выйти из уровня MIDlet.
		 */
		if (c == cmExit)
			midlet.notifyDestroyed();

	}

	/**
	 * Метод форматирования данных активов из портфеля для главной формы.
	 * 
	 * @param rows
	 *            вектор данных по активам.
	 * @return матрица данных по активам для главной формы.
	 */

	private String[][] viewSymbolFirm(Vector rows) {
		// The header row is included, so row 0 of the result holds column titles. Cells 1 to 4 are
		// kept and cell 0 is dropped.
		Vector items = new Vector();

		for (int i = 0; i < rows.size(); i++) {
			String[] strRow = (String[]) rows.elementAt(i);
			String[] strRowCell = { strRow[1], strRow[2], strRow[3], strRow[4] };

			items.addElement(strRowCell);
		}
		String itemsString[][] = null;

		if (items.size() != 0) {
			// One extra row is allocated and left as four nulls, which refresh counts on. A header
			// plus two assets gives 4 rows. An empty vector gives null.
			itemsString = new String[items.size() + 1][4];
			items.copyInto(itemsString);
		}
		return itemsString;
	}

	/**
	 * Метод получения данных по биржевым активам портфеля
	 * 
	 * @param sbFile
	 *            данные по активам в строке.
	 * @return вектор полученных данных по активам.
	 */
	public Vector getVectorFile(StringBuffer sbFile) {
		Vector rows = new Vector();
		int countSize = 0;
		char ch;

		// The field count of every row comes from the commas in the first line: "A,B,C\n" gives 3
		// fields. The buffer must contain a newline, or charAt throws
		// StringIndexOutOfBoundsException.
		for (int j = 0; (ch = sbFile.charAt(j)) != '\n'; j++) {
			if (ch == ',')
				countSize++;
		}

		StringBuffer strTemp = new StringBuffer();
		String[] strRow = new String[countSize + 1];
		int count = 0;
		boolean ind = true;

		for (int i = 0; i < sbFile.length(); i++) {
			ch = sbFile.charAt(i);

			// A comma outside quotes separates fields and is dropped. Commas inside quotes stay in
			// the value, and a newline is never stored.
			if (ind && ch != ',' || ind == false)
				if (ch != '\n')
					strTemp.append(ch);

			// The toggle comes after the append, so the quote marks stay in the value: "1,2" is
			// stored with its quotes.
			if (ch == '"')
				if (ind)
					ind = false;
				else
					ind = true;

			if ((ind && ch == ',')) {
				strRow[count++] = strTemp.toString();
				strTemp = new StringBuffer();
			}

			// A row is added only at a newline, so text after the last newline is discarded. A row
			// with fewer fields than the header leaves nulls in its last slots.
			if ((ch == '\n')) {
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
	 * Метод получения значения переменной символа ценной бумаги из портфеля для
	 * которой выполняется просмотр ее исторических данных
	 * 
	 * @return строка - символ ценной бумаги.
	 */
	public String getSymbolHistorical() {
		return symbolHistorical;
	}

	/**
	 * Метод установки значения переменной символа ценной бумаги из портфеля для
	 * которой выполняется просмотр ее исторических данных.
	 * 
	 * @param symbolHistorical
	 *            символ ценной бумаги.
	 */

	public void setSymbolHistorical(String symbolHistorical) {
		this.symbolHistorical = symbolHistorical;
	}

	/**
	 * Метод получения значения переменной потока, отвечающего за соединение и
	 * загрузку данных из сети Интернет.
	 * 
	 * @return переменная потока, отвечающая за соединение.
	 */

	public synchronized Thread getGoogleThread() {
		return googleThread;
	}

	/**
	 * Метод установки значения переменной потока, отвечающего за соединение и
	 * загрузку данных из сети Интернет.
	 * 
	 * @param googleThread
	 *            переменная потока.
	 */

	public synchronized void setGoogleThread(Thread googleThread) {
		this.googleThread = googleThread;
	}

	/**
	 * Метод получения значения переменной таймера, отвечающего за автоматическую
	 * загрузку данных.
	 * 
	 * @return переменная таймера по расписанию.
	 */

	public Timer getStockRefresh() {
		return stockRefresh;
	}

	/**
	 * Метод установки значения переменной таймера, отвечающего за автоматическую
	 * загрузку данных.
	 * 
	 * @param stockRefresh
	 *            переменная таймера
	 */

	public void setStockRefresh(Timer stockRefresh) {
		this.stockRefresh = stockRefresh;
	}

}
