package norterex;

/**
 * Base class of abstract history panels; extended by FileListCallback and ItemSelectionHandler.
 */
public abstract class AbstractHistoryPanel2 {
}
