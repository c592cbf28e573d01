package norterex;

/**
 * Remote.
 */
public class Remote2 {
}
