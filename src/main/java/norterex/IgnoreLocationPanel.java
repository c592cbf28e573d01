package norterex;

/**
 * GMDOC IgnoreLocationPanel.
 */
public class IgnoreLocationPanel {
}
