/*
 * Callback told whether a save action is currently possible, used as the dirty indicator.
 */
package norterex;

public interface UnsavedChangesListener {
    void setDirty(final boolean dirty);
}
