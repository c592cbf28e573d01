package norterex;

/**
 * An editor state.
 */
public interface EditorState {
}
