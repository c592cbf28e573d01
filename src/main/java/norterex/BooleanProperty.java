/*
 * Boolean-valued Property that keeps three values: the default from the definition, the current
 * value shown and edited, and the value recorded at the last snapshot. isChanged compares the
 * current value with the default, and hasUnsavedChange compares it with the snapshot value.
 */
package norterex;

import java.util.List;

public final class BooleanProperty extends Property {

	private final List dependencies2;

	private boolean defaultValue;
	private boolean value;
	private boolean savedValue;

	BooleanProperty(String aKey, String description
			,final boolean aValue
			,boolean readOnly
	,List deps, boolean vmOverride) {
		super(aKey, description, readOnly, deps, vmOverride);
		// Must be assigned before applyValue runs below, because that loop reads this list.
		this.dependencies2= deps;
		applyValue(aValue);
	}

	@Override // [Property]
	public String valueString() {
		return String.valueOf(value);
	}

	@Override // [Property]
	public boolean isChanged() {
		return value != defaultValue;
	}

	/** {@link PropertyRegistry#snapshot()} */
	@Override // [Property]
	void saveValue() {
		savedValue= value;
	}

	/** {@link PropertyRegistry#collectChangeState} */
	@Override // [Property]
	boolean hasUnsavedChange() {
		return value != savedValue;
	}

	public boolean getDefaultValue() {
		return defaultValue;
	}

	final void applyValue(final boolean v) {
		defaultValue= v;
		boolean tmp= v;
		// Each lookup gets the running result as its fallback. Because the list is reversed,
		// dependencies [key, a, b] are looked up in the order b, a, then key, so the entries
		// nearest the front are consulted last.
		for (String k: (Iterable<String>) CollectionUtils.reversed(this.dependencies2)) {
			tmp= SystemProps.getBooleanProperty(k, tmp);
		}
		value= tmp;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean v) {
		value= v;
	}
}
