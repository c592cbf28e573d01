package norterex;

/**
 * Nested worktree problem.
 */
public class NestedWorktreeProblem {
}
