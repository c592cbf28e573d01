package norterex;

/**
 * A connection throttle.
 */
public class ConnectionThrottle {
}
