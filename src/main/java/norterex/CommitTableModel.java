package norterex;

/**
 * Colour scheme of the journal graph: as in the move-commit tree ({@link GraphTheme}), dots are
 * painted in the pushable colour and branches in the colours of the theme.
 */
public class CommitTableModel extends GraphTheme {
}
