package norterex;

/**
 * A branch start point, as used by RepositoryOperations.
 */
public class BranchStartPoint {
}
