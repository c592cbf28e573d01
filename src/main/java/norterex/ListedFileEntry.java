package norterex;

/**
 * GMDOC ListedFileEntry.
 */
public class ListedFileEntry {
}
