package norterex;

/**
 * Progress monitor helpers.
 */
public final class Flags {
}
