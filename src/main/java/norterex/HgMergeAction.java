package norterex;

/**
 * Merges the selected Mercurial changeset into the working copy.
 */
public class HgMergeAction {
}
