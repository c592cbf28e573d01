package norterex;

/**
 * Shows the full text of a label as a tooltip when the label is cut off.
 */
public class LabelTooltip {
}
