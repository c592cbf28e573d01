package norterex;

/**
 * A converter.
 */
public interface Converter<T, U> {
}
