package norterex;

/**
 * Timing info.
 */
public interface TimingInfo {
}
