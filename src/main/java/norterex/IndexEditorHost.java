package norterex;

/**
 * The window that hosts the Index Editor; it is told whether the editor holds unsaved changes.
 */
public interface IndexEditorHost extends DirtyStateListener {
}
