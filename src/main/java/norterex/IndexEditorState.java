package norterex;

/**
 * GMDOC IndexEditorState.
 */
public class IndexEditorState {
}
