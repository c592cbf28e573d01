package norterex;

/**
 * GMDOC MessageEditor.
 */
public abstract class MessageEditor {
}
