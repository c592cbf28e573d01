package norterex;

/**
 * A commit table model.
 */
public class CommitTableModel implements ColorScheme3 {
}
