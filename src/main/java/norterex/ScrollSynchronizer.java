package norterex;

/**
 * Scroll synchronizer.
 */
public class ScrollSynchronizer {
}
