package norterex;

/**
 * Base class of abstract submodule nodes; extended by BranchListItem, NamedSource and RefListItem.
 */
public abstract class AbstractSubmoduleNode {
}
