/*
 * Holds one column with its settings key, its default visibility and the toggle that menus show
 * for it.
 */
package norterex;

class ColumnEntry {
    final Row column;
    final String key;
    final boolean visible;
    final ToggleItem valueSource;

    public ColumnEntry(final Row column, final String key, final boolean visible, final ToggleItem valueSource) {
        this.column = column;
        this.key = key;
        this.visible = visible;
        this.valueSource = valueSource;
    }
}
