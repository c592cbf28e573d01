package norterex;

/**
 * Rebase note.
 */
public class RebaseNote {
}
