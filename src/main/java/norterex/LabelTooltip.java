package norterex;

/**
 * GMDOC LabelTooltip.
 */
public class LabelTooltip {
}
