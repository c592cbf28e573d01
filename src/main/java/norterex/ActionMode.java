/*
 * Fixed set of named action modes; the private constructor means the three constants here are the
 * only instances.
 */
package norterex;

public final class ActionMode extends NamedConstant {
    public static final ActionMode DOWNLOAD = new ActionMode("download");
    public static final ActionMode REPORT = new ActionMode("report");
    public static final ActionMode NONE = new ActionMode("none");

    private ActionMode(String name) {
        super(name);
    }
}
