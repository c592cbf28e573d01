package norterex;

/**
 * Updates a Mercurial repository view when its selection changes.
 */
public class MercurialSelectionListener {
}
