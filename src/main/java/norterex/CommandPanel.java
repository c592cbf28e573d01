package norterex;

/**
 * The command panel.
 */
public interface CommandPanel {
}
