package norterex;

/**
 * Base class of abstract submodule nodes; extended by BranchListItem, NamedSource, RefListItem and others.
 */
public abstract class AbstractSubmoduleNode {
}
