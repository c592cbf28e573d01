package norterex;

/**
 * Opens the annotate view for the selected file of a Mercurial changeset.
 */
public class HgAnnotateAction {
}
