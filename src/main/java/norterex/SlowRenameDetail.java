package norterex;

/**
 * Slow rename detail.
 */
public class SlowRenameDetail {
}
