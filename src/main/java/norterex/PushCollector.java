package norterex;

/**
 * Push collector.
 */
public class PushCollector {
}
