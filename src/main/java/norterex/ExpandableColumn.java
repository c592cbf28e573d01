/*
 * Base for columns that sort nothing and need no per-view setup. Every pair of rows compares as
 * equal, and attach, updateItem and the default detach do nothing. On Mac, class loading
 * reflectively opens SWT Table's private drawExpansion field, and if the field is missing, loading
 * fails with a RegistrationException. isClipped uses the GC's clipping on Windows and the inverse
 * of that field on Mac tables. Everywhere else it reports clipped.
 */
package norterex;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

public abstract class ExpandableColumn implements TableModel, RowComparator {

    private static final Field drawExpansionField;

    static {
        Field field = null;
        if (Platform2.isMac()) {
            try {
                // Runs once at class load and only on Mac, because isClipped reads the field only
                // there.
                field = Table.class.getDeclaredField("drawExpansion");
                field.setAccessible(true);
            } catch (NoSuchFieldException value) {
                throw new RegistrationException(value);
            }
        }
        // Stays null off Mac, where isClipped never touches it.
        drawExpansionField = field;
    }

    private final String name;

    protected ExpandableColumn(final String name) {
        this.name = name;
    }

    public static boolean isClipped(@NotNull Event event) {
        if (Platform2.isWindows()) {
            return event.gc.isClipped();
        }
        if (Platform2.isMac() && event.widget instanceof Table) {
            try {
                // drawExpansion set means not clipped.
                return !drawExpansionField.getBoolean(event.widget);
            } catch (IllegalAccessException value) {
                throw new RegistrationException(value);
            }
        }
        // Non-Table widgets on Mac and all other platforms count as clipped.
        return true;
    }

    @Override
    public void paintCell(@NotNull final Object row, final int labelRow, @NotNull final TextAttributes text) {
    }

    @Override
    public final String getColumnTitle() {
        return this.name;
    }

    @Override
    public boolean isRightAligned() {
        return false;
    }

    @Override
    public final void attach(@NotNull AcceleratorTable view) {
    }

    @Override
    public void detach(@NotNull AcceleratorTable view) {
    }

    @Override
    public final void updateItem(@NotNull final TableItem selection, final int map, @NotNull final Object columnIndex) {
    }

    @Override
    public final RowComparator getComparator() {
        return this;
    }

    @Override
    public int compareWithOrder(@NotNull final Object row, @NotNull final Object left, final boolean item) {
        // Returns 0 for every pair, so this column imposes no order.
        return 0;
    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
