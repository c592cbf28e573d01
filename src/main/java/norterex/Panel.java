package norterex;

/**
 * Panel.
 */
public interface Panel {
}
