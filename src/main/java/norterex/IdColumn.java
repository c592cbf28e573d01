/*
 * Table column showing each CommitGroup's describe() text; computeText casts each row element to
 * CommitGroup, so a row of any other type throws ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IdColumn extends TextColumn {
    final RewriteHistoryDialog dialog;

    IdColumn(RewriteHistoryDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    public String getIdText(@NotNull CommitGroup todo) {
        return todo.describe();
    }

    @Override
    public String computeText(@NotNull Object element) {
        return getIdText((CommitGroup) element);
    }
}
