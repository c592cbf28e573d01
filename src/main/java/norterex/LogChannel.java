package norterex;

/**
 * GMDOC LogChannel.
 */
public class LogChannel {
}
