package norterex;

/**
 * Base class of abstract grid panels; extended by GraphPanel.
 */
public abstract class AbstractGridPanel {
}
