/*
 * Forwards link opening, lookups and menu registration by key to a UrlMenuProvider, which holds
 * and serves those entries.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StateBridge implements ActionRegistry {
    final UrlMenuProvider store;
    final JournalTab owner;

    StateBridge(JournalTab owner, UrlMenuProvider store) {
        this.owner = owner;
        this.store = store;
    }

    @Override
    public void openLink(@NotNull String key) {
        this.store.openLink(key);
    }

    @Override
    @Nullable
    public String lookup(@NotNull String key) {
        return this.store.lookup(key);
    }

    @Override
    public void register(@NotNull String key, @NotNull MenuBuilder event, @NotNull Control control) {
        this.store.register(key, event, control);
    }
}
