package norterex;

/**
 * A change to the working tree (such as applying a patch or resolving files) after which the
 * affected files are refreshed; the refresh owner runs it and then rescans what it touched.
 */
public interface RefreshSource {
    /**
     * Label under which running refreshes are tracked and shown.
     */
    Object ID = "Refresh";
}
