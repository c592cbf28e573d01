package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the low-level property a {@link StringProperty} subclass stands for: its key, default,
 * suggested values and description. It stands on the class or on its supertype
 * ({@code extends @QPropDescS(...) StringProperty}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescS {

	/** Value of {@link #def()} when the property has no default: its value is then null unless set. */
	String NO_DEFAULT = "\u0000";

	String key();

	String def() default NO_DEFAULT;

	/** Markup text shown for the property on the Low-level Properties page. */
	String desc();

	/** Values offered for the property; an entry may list several, comma-separated. */
	String[] suggestions() default {};

	/** Whether a changed value takes effect only after a restart. */
	boolean needsRestart() default true;

	/** Older keys still read when the key itself has no value; an entry may list several, comma-separated. */
	String[] alternates() default {};
}
