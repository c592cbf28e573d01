package norterex;

/**
 * The window that hosts the Index Editor.
 */
public interface IndexEditorHost {
}
