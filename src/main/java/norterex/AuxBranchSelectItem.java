package norterex;

/**
 * An aux branch select item, as used by JournalPanel.
 */
public class AuxBranchSelectItem {
}
