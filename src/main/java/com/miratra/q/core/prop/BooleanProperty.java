package com.miratra.q.core.prop;

import java.util.List;

import norterex.SystemProps;

/**
 * Base of a boolean low-level property declared by {@link QPropDescB}. The value is read from the
 * low-level property store on each call, so a property that needs no restart follows changes.
 */
public abstract class BooleanProperty {

	private final QPropDescB desc;
	private final List<String> lookupOrder;

	protected BooleanProperty() {
		desc = PropAnnotations.find(getClass(), QPropDescB.class);
		lookupOrder = PropAnnotations.lookupOrder(desc.key(), desc.alternates());
	}

	/** Returns the value stored for the key or one of its alternates, else the declared default. */
	public final boolean getValue() {
		return getValue(desc.def());
	}

	/** Returns the value stored for the key or one of its alternates, else {@code fallback}. */
	public final boolean getValue(boolean fallback) {
		boolean value = fallback;
		for (String key : lookupOrder) {
			value = SystemProps.getBooleanProperty(key, value);
		}
		return value;
	}
}
