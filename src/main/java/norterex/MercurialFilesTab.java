package norterex;

/**
 * The files tab of a Mercurial repository view.
 */
public class MercurialFilesTab {
}
