package norterex;

/**
 * A branch filter, as passed to AuxiliaryRefResolver.
 */
public interface BranchFilter {
}
