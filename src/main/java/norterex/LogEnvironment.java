package norterex;

/**
 * GMDOC LogEnvironment.
 */
public class LogEnvironment {
}
