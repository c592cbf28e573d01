package norterex;

/**
 * Options.
 */
public interface Options {
}
