/*
 * Integer-valued Property bounded by an inclusive [min, max] range. The range limits values read
 * from system properties in applyValue and clamps values set through setValue. Like the other
 * property types, it compares the current value with the default for isChanged and with the last
 * snapshot for hasUnsavedChange.
 */
package norterex;

import java.text.DecimalFormat;
import java.util.List;

public final class IntegerProperty extends Property {

	final int minValue;
	final int maxValue;


 private int defaultValue;
 private int value;

	private final List dependencies3;

	private int savedValue;

	IntegerProperty(String aKey
			, String desc
			,final int val
	,int min, int max
	,boolean readOnly, List deps, boolean vmOverride) {
		super(aKey, desc
			, readOnly
		,deps, vmOverride);
		this.dependencies3= deps;
		// Min and max are set before applyValue, whose lookups pass them as the bounds, and
		// dependencies3 is set before it because the loop reads it.
		this.minValue= min;
		this.maxValue= max;
		applyValue(val);
	}

	@Override // [Property]
	public String getDisplayValue() {
		// Uses the default locale's integer format, so 12345 may show as 12,345, while
		// valueString, used when saving, stays 12345.
		return DecimalFormat.getIntegerInstance().format(value);
	}

	@Override // [Property]
	public String valueString() {
		return String.valueOf(value);
	}

	@Override
	public boolean isChanged() {
		return value != defaultValue;
	}

	@Override // [Property]
 void saveValue() {
			savedValue= value;
		}

	@Override // [Property]
		boolean hasUnsavedChange() {
			return value != savedValue;
		}

	public int getDefaultValue()
	{
		return defaultValue;
	}

	final void applyValue(final int v) {
		defaultValue= v;
		int tmp= v;
		for (String key: (Iterable<String>) CollectionUtils.reversed(this.dependencies3)) {
			tmp= SystemProps.getIntProperty(key, minValue, maxValue, tmp);
		}
		value= tmp;
	}

	public int getValue() {
		return this.value;
	}

	public void setValue(int v) {
		// Clamps into range: with min 0 and max 10, 15 becomes 10 and -3 becomes 0.
		this.value =  Math.max(this.minValue, Math.min(this.maxValue, v));
	}

	public int getMinValue() {
		return this.minValue;
	}

	public int getMaxValue() {
		return this.maxValue;
	}
}
