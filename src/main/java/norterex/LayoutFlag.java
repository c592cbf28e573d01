package norterex;

/**
 * What a detected {@link RepositoryLayout} may contain beside the repository itself.
 */
public enum LayoutFlag {
    /**
     * The working tree holds submodules.
     */
    SUBMODULES
}
