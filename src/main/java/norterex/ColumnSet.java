/*
 * Keeps table columns whose visibility lives in Settings under keys built from a prefix, together
 * with the author style and the author-only-if-changed flag. For prefix "log" and id "date", a
 * column's key is "log.columns.date". Columns are registered with addColumn, then attach is called
 * once with the panel and layout and reads the author settings. loadSettings applies the stored
 * visibility. The setters store the new value and redraw through the panel, so they need attach
 * first.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ColumnSet {
    private final List entries;
    private final String prefix;
    private final String authorStyleKey;
    private final String authorOnlyKey;
    private final Settings settings;
    private GraphPanel model;
    private GraphLayout view;
    private AuthorStyle authorStyle;
    private boolean authorOnlyIfChanged;

    public ColumnSet(@NotNull final String prefix, @NotNull final Settings settings) {
        this.entries = new ArrayList();
        // The author style is full until attach reads the stored value.
        this.authorStyle = AuthorStyle.full;
        if (prefix == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.prefix = prefix;
        this.authorStyleKey = prefix + ".authorStyle";
        this.authorOnlyKey = prefix + ".authorOnlyIfChanged";
        this.settings = settings;
    }

    public final void addColumn(final String label, final Row column, final String id, final boolean visible) {
        final String key = this.prefix + ".columns." + id;
        this.entries.add(new ColumnEntry(column, key, visible, new ToggleItem(label, column, this.settings, key, this)));
    }

    public void attach(final GraphPanel model, final GraphLayout view) {
        // Both must still be unset, so attach runs only once.
        Assertions.check(this.model == null);
        Assertions.check(this.view == null);
        this.model = model;
        this.view = view;
        // The stored text is read with the current style as its default; unknown text also falls
        // back to that style.
        this.authorStyle = AuthorStyle.ofValue(this.settings.getString(this.authorStyleKey, this.authorStyle.value), this.authorStyle);
        this.authorOnlyIfChanged = this.settings.getBoolean(this.authorOnlyKey, true);
    }

    public void loadSettings() {
        for (final ColumnEntry columnEntry : (List<ColumnEntry>) this.entries) {
            // A column never stored uses the visibility passed to addColumn; the toggle is then
            // synced to match.
            columnEntry.column.setVisible(this.settings.getBoolean(columnEntry.key, columnEntry.visible));
            columnEntry.valueSource.syncCheckedState();
        }
    }

    public void addVisibleColumns(final MenuBuilder menuBuilder) {
        for (final ColumnEntry columnEntry : (List<ColumnEntry>) this.entries) {
            // Columns whose getEnabled is false get no menu item.
            if (!columnEntry.column.getEnabled()) {
                continue;
            }
            menuBuilder.addNonDefault(columnEntry.valueSource);
        }
    }

    public void invalidate() {
        // model is null until attach, so this needs attach first.
        this.model.redraw();
    }

    public AuthorStyle getAuthorStyle() {
        return this.authorStyle;
    }

    public void setAuthorStyle(final AuthorStyle authorStyle) {
        this.authorStyle = authorStyle;
        this.settings.setString(this.authorStyleKey, authorStyle.value);
        this.invalidate();
    }

    public boolean isAuthorOnlyIfChanged() {
        return this.authorOnlyIfChanged;
    }

    public void setAuthorOnlyIfChanged(final boolean authorOnlyIfChanged) {
        this.authorOnlyIfChanged = authorOnlyIfChanged;
        this.settings.setBoolean(this.authorOnlyKey, authorOnlyIfChanged);
        this.invalidate();
    }
}
