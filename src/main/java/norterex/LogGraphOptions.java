package norterex;

/**
 * GMDOC LogGraphOptions.
 */
public interface LogGraphOptions {
}
