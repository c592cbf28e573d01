package norterex;

/**
 * A row of a server table; it is a server selection.
 */
public interface Row2 extends ServerSelection {
}
