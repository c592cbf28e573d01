package norterex;

/**
 * GMDOC ListEditor.
 */
public interface ListEditor {
}
