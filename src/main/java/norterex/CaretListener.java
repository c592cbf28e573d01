/*
 * Callback that receives a caret position as line, column and character offset.
 */
package norterex;

public interface CaretListener {
    void caretMoved(int line, int column, int offset);
}
