package norterex;

/**
 * A delegating graph colors.
 */
public abstract class DelegatingGraphColors {
}
