package norterex;

/**
 * Path event.
 */
public class PathEvent {
}
