package norterex;

/**
 * String converter.
 */
public interface StringConverter {
}
