package com.miratra.q.core.prop;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the {@code @QPropDesc*} annotation that declares a property class, and turns its key and
 * alternates into the keys to read from the low-level property store.
 */
final class PropAnnotations {

	private PropAnnotations() {
	}

	/**
	 * Looks at the class and its superclasses, both at the class itself ({@code @QPropDescB(...)
	 * class X extends BooleanProperty}) and at the type it extends ({@code class X extends
	 * @QPropDescB(...) BooleanProperty}); the nearest one wins.
	 */
	@NotNull
	static <A extends Annotation> A find(@NotNull Class<?> type, @NotNull Class<A> annotationType) {
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			A annotation = c.getDeclaredAnnotation(annotationType);
			if (annotation != null) {
				return annotation;
			}

			final AnnotatedType superType = c.getAnnotatedSuperclass();
			annotation = superType != null ? superType.getAnnotation(annotationType) : null;
			if (annotation != null) {
				return annotation;
			}
		}
		throw new IllegalStateException(type.getName() + " lacks its @" + annotationType.getSimpleName());
	}

	/**
	 * Returns the keys in the order they are looked up, each lookup falling back to the previous
	 * result: the alternates last to first, then the key itself, so the key wins over every
	 * alternate and an earlier alternate over a later one. An alternates entry may hold several
	 * keys separated by commas.
	 */
	@NotNull
	static List<String> lookupOrder(@NotNull String key, @NotNull String[] alternates) {
		final List<String> keys = new ArrayList<>();
		keys.add(key);
		for (String entry : alternates) {
			for (String alternate : entry.split(",")) {
				alternate = alternate.trim();
				if (!alternate.isEmpty() && !keys.contains(alternate)) {
					keys.add(alternate);
				}
			}
		}
		Collections.reverse(keys);
		return Collections.unmodifiableList(keys);
	}
}
