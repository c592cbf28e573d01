package norterex;

/**
 * Action that handles preview undo.
 */
public class PreviewUndoAction {
}
