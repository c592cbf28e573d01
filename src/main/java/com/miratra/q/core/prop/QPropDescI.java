package com.miratra.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the low-level property an {@link IntProperty} subclass stands for: its key, default,
 * allowed range and description. It stands on the class or on its supertype
 * ({@code extends @QPropDescI(...) IntProperty}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.TYPE_USE})
public @interface QPropDescI {

	String key();

	int def();

	/** Smallest value accepted from the store; none when left at Integer.MIN_VALUE. */
	int min() default Integer.MIN_VALUE;

	/** Largest value accepted from the store; none when left at Integer.MAX_VALUE. */
	int max() default Integer.MAX_VALUE;

	/** Markup text shown for the property on the Low-level Properties page. */
	String desc();

	/** Whether a changed value takes effect only after a restart. */
	boolean needsRestart() default true;

	/** Older keys still read when the key itself has no value; an entry may list several, comma-separated. */
	String[] alternates() default {};
}
