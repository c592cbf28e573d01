package norterex;

/**
 * An action reference, as used by IndexEditorActions.
 */
public class ActionReference {
}
