package norterex;

/**
 * GMDOC LogData.
 */
public class LogData {
}
