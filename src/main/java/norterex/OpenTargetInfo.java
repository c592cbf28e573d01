package norterex;

/**
 * Open target info.
 */
public interface OpenTargetInfo {
}
