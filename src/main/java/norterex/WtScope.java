package norterex;

/**
 * Which side of the working tree changes is meant.
 */
public enum WtScope
{
    /**
     * Only unstaged changes.
     */
    workingTree,

    /**
     * Only staged changes.
     */
    index
}
