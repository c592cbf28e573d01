package norterex;

/**
 * Ui target.
 */
public interface UiTarget {
}
