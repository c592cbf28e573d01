package norterex;

/**
 * A branch settings, as used by JournalPanel.
 */
public class BranchSettings {
}
