package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Binds an item list to selection and click handling that is wired through an action bar.
 */
interface ListBinding {
	ObservableItemList getList();
	void select(ActionBarBuilder actions, @Nullable Object selectedItem, ObjectConsumer callback);
	void runOnClick(Object item, ActionBarBuilder actions, Runnable command);
}
