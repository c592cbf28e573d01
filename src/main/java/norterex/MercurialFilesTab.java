package norterex;

/**
 * GMDOC MercurialFilesTab.
 */
public class MercurialFilesTab {
}
