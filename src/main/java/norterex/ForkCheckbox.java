package norterex;

/**
 * A fork checkbox.
 */
public interface ForkCheckbox {
}
