package norterex;

/**
 * Tracking info.
 */
public interface TrackingInfo {
}
