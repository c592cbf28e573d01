package norterex;

/**
 * Base class of abstract branch editors; extended by GitBranchFetcher.
 */
public abstract class AbstractBranchEditor {
}
