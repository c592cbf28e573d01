package norterex;

/**
 * Titled panel.
 */
public interface TitledPanel {
}
