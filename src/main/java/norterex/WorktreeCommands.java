package norterex;

/**
 * Worktree commands.
 */
public interface WorktreeCommands {
}
