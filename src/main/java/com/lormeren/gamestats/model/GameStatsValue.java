/*
 * Holds a named statistic as a float plus its display text, rebuilding the text after each numeric
 * change. Callers read getStringValue for display and getValue for arithmetic.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class GameStatsValue implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances; prints at most one decimal and no trailing zero, so 3.0f gives "3"
	 * and 2.46f gives "2.5".
	 */
	public static DecimalFormat format = new DecimalFormat("#.#");
	public String name = "";
	public StringBuilder valueStr = new StringBuilder();
	public float value = 0;
	
	public GameStatsValue(String name, float value) {
		this.name = name;
		this.value = value;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}
	
    /**
     * value stays 0 here, so getValue does not match the given text.
     */
    public GameStatsValue(String name, String value)
    {
        this.name = name;
        valueStr.setLength(0);
        valueStr.append(value);
    }
	
	public void update(float value) {
		this.value = value;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}
	
	/**
	 * Changes only the text; value keeps its old number.
	 */
	public void update(String value) {
		valueStr.setLength(0);
		valueStr.append(value);
	}

	public void update(String prefix, float value) {
		this.value = value;
		valueStr.setLength(0);
		valueStr.append(prefix).append(format.format(this.value));
	}

	public void update(float value, String suffix) {
		this.value = value;
		valueStr.setLength(0);
		valueStr.append(format.format(this.value)).append(suffix);
	}
	
	public void update(String prefix, float value, String suffix) {
		this.value = value;
		valueStr.setLength(0);
		valueStr.append(prefix).append(format.format(this.value)).append(suffix);
	}
	
	/**
	 * Text is rebuilt from the number, so custom text, prefix or suffix is replaced.
	 */
	public void increment() {
		++value;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}
	
	public void decrement() {
		--value;
		valueStr.setLength(0);
		valueStr.append(format.format(value));
	}
	
	public String getName() {
		return name;
	}
	
	public String getStringValue() {
		return valueStr.toString();
	}
	
	public float getValue() {
		return value;
	}
	
	public void clear() {
		this.value = 0;
		valueStr.setLength(0);
		valueStr.append("0");
	}
}
