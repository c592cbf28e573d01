/*
 * Implements ActionRegistry by passing link opening, lookup and menu registration straight to the
 * UrlMenuProvider given at construction, with no changes to keys or results.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefFilterAdapter implements ActionRegistry {

    final RefTreePanel owner;
    final UrlMenuProvider store;

    RefFilterAdapter(RefTreePanel puller, UrlMenuProvider negotiator) {
        this.owner = puller;
        this.store = negotiator;
    }

    @Override
    public void openLink(@NotNull String key) {
        store.openLink(key);
    }

    @Override
    @Nullable
    public String lookup(@NotNull String key) {
        // A null result from the provider is returned unchanged.
        return store.lookup(key);
    }

    @Override
    public void register(@NotNull  String key, @NotNull MenuBuilder value, @NotNull Control control) {
        store.register(key, value, control);
    }
}
