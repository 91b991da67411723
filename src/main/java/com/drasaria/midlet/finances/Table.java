package com.drasaria.midlet.finances;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Класс таблицы главной формы, отображающий данные по активам портфеля.
 * Строка 0 - заголовок таблицы, она всегда видна; строки данных
 * прокручиваются под ней.
 * 
 */
public class Table extends CustomItem {

	/**
	 * Шрифт таблицы.
	 */
	private Font font = Font.getDefaultFont();
	/**
	 * Высота строки таблицы.
	 */
	private int rowHeight = font.getHeight() + 2;
	/**
	 * Количество строк и столбцов таблицы.
	 */
	private int rows = 0, cols = 0;
	/**
	 * Матрица данных таблицы.
	 */
	private String[][] data = null;
	/**
	 * Номер выбранной строки.
	 */
	private int currentY = 1;
	/**
	 * Вертикальная прокрутка строк данных в пикселях.
	 */
	private int translatedy = 0;
	/**
	 * Первый видимый столбец при горизонтальной прокрутке.
	 */
	private int firstCol = 0;
	/**
	 * Размеры видимой области, переданные формой (0 - не известны).
	 */
	private int viewWidth = 0, viewHeight = 0;

	/**
	 * Конструктор класса Table
	 * 
	 * @param label
	 *            метка таблицы.
	 */
	public Table(String label) {
		super(label);
	}

	/**
	 * Метод получения номера последней строки с данными.
	 * 
	 * @return номер строки.
	 */
	private int getLastRow() {
		int last = rows - 1;
		while (last > 1 && (data == null || data[last] == null || data[last][0] == null))
			last--;
		return last;
	}

	/**
	 * Метод получения ширины столбца по самой длинной строке в нём.
	 * 
	 * @param col
	 *            номер столбца.
	 * @return ширина столбца в пикселях.
	 */
	private int getColWidth(int col) {
		int width = 0;
		for (int i = 0; data != null && i < rows; i++)
			if (data[i] != null && data[i][col] != null)
				width = Math.max(width, font.stringWidth(data[i][col]));
		return width + 6;
	}

	/**
	 * Метод получения ширины столбцов начиная с заданного.
	 * 
	 * @param from
	 *            номер первого столбца.
	 * @return ширина в пикселях.
	 */
	private int getColsWidth(int from) {
		int width = 0;
		for (int j = from; j < cols; j++)
			width += getColWidth(j);
		return width;
	}

	protected int getMinContentWidth() {
		return getColWidth(0);
	}

	protected int getMinContentHeight() {
		return rowHeight * 2;
	}

	protected int getPrefContentWidth(int height) {
		int width = getColsWidth(0);
		return viewWidth > 0 ? Math.min(width, viewWidth) : width;
	}

	protected int getPrefContentHeight(int width) {
		int height = (getLastRow() + 1) * rowHeight;
		return viewHeight > 0 ? Math.min(height, viewHeight) : height;
	}

	/**
	 * Отрисовка заголовка и видимых строк данных, выбранная строка выделена.
	 */
	protected void paint(Graphics g, int w, int h) {
		g.setFont(font);
		for (int i = 0; i <= getLastRow(); i++) {
			int y = (i == 0) ? 0 : i * rowHeight - translatedy;
			if (i > 0 && y < rowHeight)
				continue;
			if (y >= h)
				break;
			g.setColor(i == currentY ? 0x0000A0 : (i == 0 ? 0xD0D0D0 : 0xFFFFFF));
			g.fillRect(0, y, w, rowHeight);
			g.setColor(i == currentY ? 0xFFFFFF : 0x000000);
			int x = 0;
			for (int j = firstCol; j < cols; j++) {
				if (data[i][j] != null)
					g.drawString(data[i][j], x + 3, y + 1, Graphics.TOP | Graphics.LEFT);
				x += getColWidth(j);
			}
		}
	}

	/**
	 * Переход по таблице: UP/DOWN выбирают строку данных, LEFT/RIGHT
	 * прокручивают столбцы, если они не помещаются на экране.
	 */
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout) {
		if (viewportWidth != viewWidth || viewportHeight != viewHeight) {
			viewWidth = viewportWidth;
			viewHeight = viewportHeight;
			invalidate();
		}
		if (dir == Canvas.UP && currentY > 1)
			currentY--;
		if (dir == Canvas.DOWN && currentY < getLastRow())
			currentY++;
		if (dir == Canvas.LEFT && firstCol > 0)
			firstCol--;
		if (dir == Canvas.RIGHT && firstCol < cols - 1
				&& getColsWidth(firstCol) > viewWidth)
			firstCol++;

		// Выбранная строка остаётся в видимой области
		int visibleRows = Math.max(getPrefContentHeight(viewWidth) / rowHeight, 2);
		if (currentY * rowHeight - translatedy < rowHeight)
			translatedy = (currentY - 1) * rowHeight;
		if (currentY - translatedy / rowHeight >= visibleRows)
			translatedy = (currentY + 1 - visibleRows) * rowHeight;

		visRect_inout[0] = 0;
		visRect_inout[1] = 0;
		visRect_inout[2] = getPrefContentWidth(viewHeight);
		visRect_inout[3] = getPrefContentHeight(viewWidth);
		repaint();
		return true;
	}

	/**
	 * Метод установки количества строк таблицы.
	 * 
	 * @param rows
	 *            количество строк вместе с заголовком.
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}

	/**
	 * Метод установки количества столбцов таблицы.
	 * 
	 * @param cols
	 *            количество столбцов.
	 */
	public void setCols(int cols) {
		this.cols = cols;
	}

	/**
	 * Метод установки данных таблицы.
	 * 
	 * @param data
	 *            матрица данных, строка 0 - заголовок.
	 */
	public void setData(String[][] data) {
		this.data = data;
	}

	/**
	 * Метод получения номера выбранной строки.
	 * 
	 * @return номер строки.
	 */
	public int getCurrentY() {
		return currentY;
	}

	/**
	 * Метод установки номера выбранной строки.
	 * 
	 * @param currentY
	 *            номер строки.
	 */
	public void setCurrentY(int currentY) {
		this.currentY = currentY;
	}

	/**
	 * Метод получения вертикальной прокрутки таблицы.
	 * 
	 * @return прокрутка в пикселях.
	 */
	public int getTranslatedy() {
		return translatedy;
	}

	/**
	 * Метод установки вертикальной прокрутки таблицы.
	 * 
	 * @param translatedy
	 *            прокрутка в пикселях.
	 */
	public void setTranslatedy(int translatedy) {
		this.translatedy = translatedy;
	}
}
