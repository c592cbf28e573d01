/*
 * List field whose rows are RemoteUrlEntry objects, labelled by display name (the remote name
 * followed by its URL). toLabel casts each value, so only RemoteUrlEntry items can be placed in
 * it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class UrlEntryChooser extends ObjectListField {

    UrlEntryChooser(String labelText, Composite composite) {
        super(labelText, composite);
    }

    @NotNull
    protected String getLabel(@NotNull RemoteUrlEntry entry) {
        String res = entry.getDisplayName();
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }

    @Override
    @NotNull
    protected String toLabel(@NotNull Object value) {
        String res = this.getLabel((RemoteUrlEntry) value);
        if (res == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        } else {
            return res;
        }
    }
}
