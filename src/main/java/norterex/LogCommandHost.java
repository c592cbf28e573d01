package norterex;

/**
 * GMDOC LogCommandHost.
 */
public class LogCommandHost {
}
