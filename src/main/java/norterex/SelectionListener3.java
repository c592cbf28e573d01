/*
 * No-argument callback fired when a selection changes; ItemSelectionModel registers one.
 */
package norterex;

public interface SelectionListener3 {
    void selectionChanged();
}
