package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the low-level property a {@link BooleanProperty} subclass stands for: its key, default
 * and description. It stands on the class or on its supertype
 * ({@code extends @QPropDescB(...) BooleanProperty}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescB {

	String key();

	boolean def();

	/** Markup text shown for the property on the Low-level Properties page. */
	String desc();

	/** Whether a changed value takes effect only after a restart. */
	boolean needsRestart() default true;

	/** Older keys still read when the key itself has no value; an entry may list several, comma-separated. */
	String[] alternates() default {};
}
