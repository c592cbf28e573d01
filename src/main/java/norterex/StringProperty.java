/*
 * String-valued Property with an optional list of choices. Like the other types, it tracks a
 * default, a current value and the value at the last snapshot. It compares them with
 * Objects.equals, so two null values count as equal.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class StringProperty extends Property {
	private final List choices;
	private String defaultValue;
	private String value;

	private final List dependencies4;

	private String savedValue;

	StringProperty(String aKey, String desc
			, @Nullable String dft
	, List choices_
	, boolean readOnly, List deps, boolean aIsOverride) {
		super(aKey, desc
			, readOnly, deps, aIsOverride);
		this.choices = choices_;
		// Set before applyValue, which reads it.
		this.dependencies4= deps;
		this.applyValue(dft);
	}

	@Override // [Property]
	public String valueString() {
		return this.value;
	}

	@Override // [Property]
	public boolean isChanged() {
		return !Objects.equals(this.value, this.defaultValue);
	}

	@Override // [Property]
	void saveValue() {
		this.savedValue = this.value;
	}

	@Override // [Property]
	boolean hasUnsavedChange() {
		return !Objects.equals(this.value, this.savedValue);
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * The default may be null; if no system property is found along the dependency keys, the
	 * current value stays that default. Lookups follow the same reversed walk as in the other
	 * property types.
	 */
	final void applyValue(@Nullable String v) {
		this.defaultValue = v;
		String tmp= v;
		for (String key : (Iterable<String>) CollectionUtils.reversed(this.dependencies4)) {
			tmp= SystemProps.getStringProperty(key, tmp);
		}
		this.value= tmp;
	}

	public List getChoices() {
		return this.choices;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Not checked against the choices list.
	 */
	public void setValue(String v) {
		this.value = v;
	}

}
