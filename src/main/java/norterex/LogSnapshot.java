package norterex;

/**
 * GMDOC LogSnapshot.
 */
public class LogSnapshot {
}
