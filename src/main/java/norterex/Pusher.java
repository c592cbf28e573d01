package norterex;

/**
 * Pusher.
 */
public class Pusher {
}
