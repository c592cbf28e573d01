/*
 * Overrides two hooks of ZF. Reloading refreshes the builder's dirty state, and a chosen action id
 * is looked up and passed to the builder's addIfPresent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReorderAdapter extends ZF {

    final MenuBuilder model;
    final ActionLookup contextHelper;
    final MenuFactory outer;

    ReorderAdapter(MenuFactory menuFactory, MenuBuilder menuModel, ActionLookup actionLookup) {
        outer = menuFactory;
        model = menuModel;
        contextHelper = actionLookup;
    }

    @Override
    protected void reloadModel() {
        model.refreshDirty();
    }

    @Override
    protected void onItemChosen(@NotNull ActionId action) {
        model.addIfPresent(contextHelper.find(action));
    }
}
