package norterex;

/**
 * A button bar, as used by AddBranchDialog, AddRemoteDialog, AddTagDialog and others.
 */
public class ButtonBar {
}
