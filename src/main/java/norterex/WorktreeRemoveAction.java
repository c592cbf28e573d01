package norterex;

/**
 * Worktree remove action.
 */
public class WorktreeRemoveAction {
}
