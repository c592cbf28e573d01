package norterex;

/**
 * A files status filter.
 */
public class FilesStatusFilter {
}
