package norterex;

/**
 * Three label panel.
 */
public class ThreeLabelPanel {
}
