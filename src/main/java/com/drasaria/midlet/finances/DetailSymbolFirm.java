package com.drasaria.midlet.finances;

import com.drasaria.midlet.FinanceMIDlet;
import com.drasaria.midlet.finances.connect.Google;
import com.drasaria.midlet.rsf.RecordStoreFinanceGoogle;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/*
 * Класс показа подробной детальной информации об активе из портфеля.
 */

public class DetailSymbolFirm extends Form implements CommandListener {

	// Название формы
	private static final String TITLE = "Detail";

	// Объект основного класса MIDlet

	private FinanceMIDlet midlet = FinanceMIDlet.getInstance();

	// Объект дисплея MIDlet
	private Display display = Display.getDisplay(midlet);

	// Объект для отправки команды Назад
	private Command cmBack = new Command("Back", Command.BACK, 1);

	// Простой обьект для хранения записей в рекорд стор
	private RecordStoreFinanceGoogle recordStore = Google.getInstance().getRecordStore();

	/**
	 * Единственный экземпляр системы
	 */
	private static DetailSymbolFirm instance = new DetailSymbolFirm();

	/**
	 * Метод получения единственного экземпляра системы.
	 * 
	 * @return единственный объект класса
	 */

	public static DetailSymbolFirm getInstance() {
		return instance;
	}

	/**
	 * Обновление формы с отображением подробной информации
	 * 
	 * @param symbol
	 *            символ актива для отображения информации
	 * 
	 */

	public void refresh(String symbol) {
		// The form is one shared instance, so the fields of the previously shown symbol are
		// removed first.
		deleteAll();

		recordStore.openRecStore();

		String recstr = recordStore.readRecord(1);

		if (recstr != null) {

			Vector rows = FinancesList.getInstance().getVectorFile(
					new StringBuffer(recstr));

			// Row 0 of the stored data is the header, and its cells become the labels, so the
			// search below starts at row 1.
			String[] strRowTitle = (String[]) rows.elementAt(0);

			for (int i = 1; i < rows.size(); i++) {
				String[] strRow = (String[]) rows.elementAt(i);
				// Column 1 holds the symbol, the same cell FinancesList shows first in its table.
				// Every matching row is appended, so a symbol stored twice shows its fields twice.
				if (symbol.equals(strRow[1])) {
					for (int j = 0; j < strRowTitle.length; j++) {
						//StringItems для отображения данных по активу
						StringItem siUser = new StringItem(strRowTitle[j]
								+ " : ", strRow[j]);
						siUser.setLayout(Item.LAYOUT_NEWLINE_AFTER);
						append(siUser);
					}
				}
			}
		}
		// The store is closed on every path, including when record 1 is empty.
		recordStore.closeRecStore();
		display.setCurrent(this);

	}

	/**
	 * Приватный конструктор для реализации паттерна Singleton
	 */
	private DetailSymbolFirm() {
		super(TITLE);
		this.addCommand(cmBack);
		this.setCommandListener(this);
	}

	/**
	 * Обработчик команд.
	 * 
	 * 
	 */
	public void commandAction(Command c, Displayable d) {
		//Обработка команды Back. Переход к форме FinancesList.
		if (c == cmBack) {
			FinancesList.getInstance().refresh();
		}
	}
}
