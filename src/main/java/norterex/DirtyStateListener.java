/*
 * Receives the dirty flag; the controller passes its canEnable result.
 */
package norterex;

public interface DirtyStateListener {
    void setDirty(boolean dirty);
}
