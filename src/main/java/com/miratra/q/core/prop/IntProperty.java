package com.miratra.q.core.prop;

import java.util.List;

import norterex.SystemProps;

/**
 * Base of an int low-level property declared by {@link QPropDescI}. The value is read from the
 * low-level property store on each call, so a property that needs no restart follows changes.
 */
public abstract class IntProperty {

	private final QPropDescI desc;
	private final List<String> lookupOrder;

	protected IntProperty() {
		desc = PropAnnotations.find(getClass(), QPropDescI.class);
		lookupOrder = PropAnnotations.lookupOrder(desc.key(), desc.alternates());
	}

	/**
	 * Returns the value stored for the key or one of its alternates, else the declared default,
	 * kept within the declared min and max.
	 */
	public final int getValue() {
		return getValue(desc.def());
	}

	/**
	 * Returns the value stored for the key or one of its alternates, else {@code fallback}, kept
	 * within the declared min and max.
	 */
	public final int getValue(int fallback) {
		final int min = desc.min();
		final int max = desc.max();
		// The store's lookup takes only a fallback within the range.
		int value = Math.max(min, Math.min(max, fallback));
		for (String key : lookupOrder) {
			value = SystemProps.getIntProperty(key, min, max, value);
		}
		return value;
	}
}
