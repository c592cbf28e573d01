package norterex;

/**
 * Creates the merge operation that suits a repository.
 */
public class MergeOperationFactory {
}
