package norterex;

/**
 * The compare view.
 */
public interface CompareView {
}
