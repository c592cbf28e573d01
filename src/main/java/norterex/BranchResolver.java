package norterex;

/**
 * A branch resolver, as passed to AuxiliaryRefResolver, RepositoryView and TrackingCallback.
 */
public interface BranchResolver {
}
