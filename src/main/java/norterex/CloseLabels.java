package norterex;

/**
 * User-facing texts for closing a repository view.
 */
public class CloseLabels extends BaseStrings {

    /**
     * @param force whether background processes are aborted on close
     */
    public static String getCloseLabel(boolean force) {
        return force ? "Close Immediately" : "Close";
    }
}
