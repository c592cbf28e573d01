package norterex;

/**
 * A diff editor.
 */
public abstract class DiffEditor {
}
