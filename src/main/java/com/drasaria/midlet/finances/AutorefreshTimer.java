package com.drasaria.midlet.finances;

import com.drasaria.midlet.finances.connect.Google;
import com.drasaria.midlet.finances.settings.login.LoginFormGoogle;

import java.util.TimerTask;

/*
 * Класс для автоматической загрузки данных из сети Интернет по расписанию.
 */

public class AutorefreshTimer extends TimerTask {

	/*
	 * Переопределение базового метода run для старта загрузки из сети
	 * Интернет при истечении времени таймера.
	 */

	public void run() {

		if (FinancesList.getInstance().getGoogleThread() != null
				&& Google.getInstance().getCookie() != null
				&& !FinancesList.getInstance().getGoogleThread().isAlive()
				&& Google.getInstance().getLogin() == LoginFormGoogle
						.getInstance().getLogin()
				&& Google.getInstance().getPasswd() == LoginFormGoogle
						.getInstance().getPasswd()) {
			FinancesList.getInstance().setGoogleThread(
					new Thread(Google.getInstance()));
			FinancesList.getInstance().getGoogleThread().start();
		}
	}
}
