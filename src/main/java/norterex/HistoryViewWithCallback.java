package norterex;

/**
 * GMDOC HistoryViewWithCallback.
 */
public class HistoryViewWithCallback {
}
