package norterex;

/**
 * GMDOC LabelInfo.
 */
public class LabelInfo {
}
