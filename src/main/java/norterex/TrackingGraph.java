package norterex;

/**
 * Tracking graph.
 */
public interface TrackingGraph {
}
