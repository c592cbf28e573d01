package norterex;

/**
 * A branch source, as passed to BranchBrowser and RevisionSelector.
 */
public interface BranchSource {
}
