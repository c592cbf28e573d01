package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Item visitor that hands a separator to {@link #reloadModel()} and an action to
 * {@link #onItemChosen(ActionId)}; other items are skipped.
 */
public abstract class ZF extends ItemVisitor {

    protected abstract void reloadModel();

    protected abstract void onItemChosen(@NotNull ActionId action);

    @Override
    public void visitSeparator() {
        reloadModel();
    }

    @Override
    protected void visitAction(@NotNull ActionId action) {
        onItemChosen(action);
    }
}
