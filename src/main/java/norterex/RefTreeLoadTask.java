package norterex;

/**
 * Task that handles ref tree load.
 */
public class RefTreeLoadTask {
}
