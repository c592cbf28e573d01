package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Turns one value into another, for example a variable name into its value; null stands for
 * "no value".
 */
public interface Converter<T, U> {

	@Nullable
	U convert(T from);
}
