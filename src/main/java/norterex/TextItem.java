package norterex;

/**
 * Position of one token in a TextIndex: its row and its column within the row.
 */
public class TextItem {
    final int line;
    final int column;

    public TextItem(int line, int column) {
        this.line = line;
        this.column = column;
    }
}
