package norterex;

/**
 * The diff editor view.
 */
public interface DiffEditorView {
}
