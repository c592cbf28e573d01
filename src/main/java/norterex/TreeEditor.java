package norterex;

/**
 * Tree editor.
 */
public interface TreeEditor {
}
