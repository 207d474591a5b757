/*
 * Wheel adapter for a consecutive integer range: item i is minValue + i, written through the
 * optional format or as a plain decimal.
 */
package com.garmetro.jsypj.base.widget.wheelview;

/**
 * 数字滚轮适配器：min 到 max 的整数，可选格式（如 "%02d"）
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// Example: with "%02d" and minValue 1, index 0 gives "01".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Compares only the first and last items; for 1 to 12 without format that is max(1, 2) =
		// 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
