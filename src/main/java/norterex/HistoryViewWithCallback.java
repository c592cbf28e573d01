package norterex;

/**
 * A history command whose results are handed to a callback.
 */
public class HistoryViewWithCallback {
}
