package norterex;

/**
 * The changes view.
 */
public class ChangesView {
}
