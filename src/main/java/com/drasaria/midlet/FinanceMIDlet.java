package com.drasaria.midlet;

import com.drasaria.midlet.finances.FinancesList;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Содержит базовые методы основного класса MIDlet
 * Хранит в себе единственный в системе экземпляр текущего класса(см паттерн
 * Singleton)
 * 
 */
public class FinanceMIDlet extends MIDlet {

	/**
	 * Единственный экземпляр системы
	 */
	private static FinanceMIDlet instance;

	/**
	 * Метод перехода системы в активное состояние
	 */
	protected void startApp() throws MIDletStateChangeException {
		// Отображение списка биржевых активов
		FinancesList.getInstance().refresh();
	}

	/**
	 * Метод перехода системы в неактивное состояние
	 */
	protected void pauseApp() {
	}

	/**
	 * Метод завершения работы системы
	 */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	/**
	 * Конструктор
	 */
	public FinanceMIDlet() {
		instance = this;
	}

	/**
	 * Метод получения единственного экземпляра MIDlet
	 * 
	 * @return единственный экземпляр текущего класса
	 */
	public static FinanceMIDlet getInstance() {
		return instance;
	}
}
