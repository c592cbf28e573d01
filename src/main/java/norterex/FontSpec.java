package norterex;

/**
 * A font spec.
 */
public class FontSpec {
}
