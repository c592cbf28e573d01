/*
 * Declares an item list accessor plus selection and click hooks that take an ActionBarBuilder.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

interface ListBinding<T> {
	ObservableItemList getList();
	void select(ActionBarBuilder actions, @Nullable T selectedItem, ObjectConsumer callback);
	void runOnClick(T item, ActionBarBuilder actions, Runnable command);
}
