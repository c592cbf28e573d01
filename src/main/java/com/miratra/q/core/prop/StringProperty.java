package com.miratra.q.core.prop;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import norterex.SystemProps;

/**
 * Base of a string low-level property declared by {@link QPropDescS}. The value is read from the
 * low-level property store on each call, so a property that needs no restart follows changes.
 */
public abstract class StringProperty {

	private final QPropDescS desc;
	private final List<String> lookupOrder;

	protected StringProperty() {
		desc = PropAnnotations.find(getClass(), QPropDescS.class);
		lookupOrder = PropAnnotations.lookupOrder(desc.key(), desc.alternates());
	}

	/**
	 * Returns the value stored for the key or one of its alternates, else the declared default;
	 * null if neither is there.
	 */
	@Nullable
	public final String getValue() {
		final String def = desc.def();
		return getValue(QPropDescS.NO_DEFAULT.equals(def) ? null : def);
	}

	/** Returns the value stored for the key or one of its alternates, else {@code fallback}. */
	public final String getValue(@Nullable String fallback) {
		String value = fallback;
		for (String key : lookupOrder) {
			value = SystemProps.getStringProperty(key, value);
		}
		return value;
	}
}
