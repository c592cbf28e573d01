package norterex;

/**
 * An action event, as used by CleanWorkingTreeMenuAction, JiraPushAction, PushBranchesAction and others.
 */
public class ActionEvent {
}
