package norterex;

/**
 * Open options.
 */
public class OpenOptions {
}
