package norterex;

/**
 * Renamed.
 */
public class Renamed {
}
