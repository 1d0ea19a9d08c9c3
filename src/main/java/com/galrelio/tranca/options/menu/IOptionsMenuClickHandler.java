/*
 * Callback contract an options menu uses to report speed, surrender, table, deck and orientation
 * changes.
 */
package com.galrelio.tranca.options.menu;

public interface IOptionsMenuClickHandler
{
	public void onChangeSpeed(String newSpeed);

	public void onSurrender();

	public void onChangeTable(int nextTableNumber);

	public void onChangeDeck(int nextCardDeckNumber);

	public void onChangeOrientation(int nextOrientation);
}
