package norterex;

/**
 * A file as the file list of a commit shows it.
 */
public class ListedFileEntry {
}
