package norterex;

/**
 * GMDOC HgStripAction.
 */
public class HgStripAction {
}
