package norterex;

/**
 * Tells the file view which files are hidden by its filter.
 */
public class HiddenFilesListener {
}
