package norterex;

/**
 * The state of the Index Editor: the file being edited and whether it has unsaved changes.
 */
public class IndexEditorState {
}
