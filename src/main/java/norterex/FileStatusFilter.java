package norterex;

/**
 * A file status filter.
 */
public interface FileStatusFilter {
}
