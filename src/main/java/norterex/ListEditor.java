package norterex;

/**
 * Edits the items of a list: adds, removes and moves them.
 */
public interface ListEditor {
}
