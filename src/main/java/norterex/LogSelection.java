package norterex;

/**
 * GMDOC LogSelection.
 */
public class LogSelection {
}
