package norterex;

/**
 * The chooser panel.
 */
public abstract class ChooserPanel {
}
