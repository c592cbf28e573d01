package norterex;

/**
 * Controls which files a compare view shows.
 */
public interface CompareController {
    void clearSelection();

    /**
     * Whether the first file is compared as soon as the list is loaded.
     */
    boolean isSelectAutomatically();

    void setSelectAutomatically(boolean selectAutomatically);
}
