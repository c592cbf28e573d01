package norterex;

/**
 * The files tab.
 */
public class FilesTab {
}
