package norterex;

/**
 * A button flow, as used by ToolBarEditorModel.
 */
public class ButtonFlow {
}
