package norterex;

/**
 * The data of a log model: its commits and refs.
 */
public class LogData {
}
