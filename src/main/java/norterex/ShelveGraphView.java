package norterex;

/**
 * Shelve graph view.
 */
public interface ShelveGraphView {
}
