package norterex;

/**
 * Options of a line diff run through a {@link DiffEngine}.
 */
public class DiffOptions {
    private final boolean discardUnmatched;

    /**
     * @param discardUnmatched whether lines that have no equal line on the other side are left out
     *                         of the search; they count as changed all the same
     */
    public DiffOptions(boolean discardUnmatched) {
        this.discardUnmatched = discardUnmatched;
    }

    public boolean isDiscardUnmatched() {
        return discardUnmatched;
    }
}
