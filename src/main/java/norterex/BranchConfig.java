package norterex;

/**
 * A branch config, as used by HostingManager.
 */
public class BranchConfig {
}
