package norterex;

/**
 * A control style.
 */
public interface ControlStyle {
}
