package norterex;

/**
 * Worktree add action.
 */
public class WorktreeAddAction {
}
