package norterex;

/**
 * Screen metrics.
 */
public interface ScreenMetrics {
}
