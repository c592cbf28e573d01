package norterex;

/**
 * Adds a tag to the selected Mercurial changeset.
 */
public class HgAddTagAction {
}
