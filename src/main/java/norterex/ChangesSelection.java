package norterex;

/**
 * A changes selection.
 */
public interface ChangesSelection {
}
