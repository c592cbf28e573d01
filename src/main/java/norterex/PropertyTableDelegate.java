/*
 * Connects the table node to the page. The node's list is the page's current snapshot, a click on
 * a row opens an edit dialog for that property, and selection changes are accepted but do nothing.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class PropertyTableDelegate implements TreeNodeModel {
	final LowLevelPropertiesPage owner;

	PropertyTableDelegate(LowLevelPropertiesPage aOwner) {
		this.owner= aOwner;
	}

 @Override // [TreeNodeModel]
 public ObservableItemList getList() {
  // Null until the page's bindProperties has run.
  return this.owner.snapshot;
 }

 public void onSelectionChanged(ActionBarBuilder ctx, @Nullable Property p, ObjectConsumer oc) {
	}

 public void showEditor(Property p, ActionBarBuilder aCtx, Runnable runnable) {
  (new EditPropertyDialog(p, this.owner.dialogParent)).show(new
		 RunnableTask2(this, runnable));
	}

 @Override // [TreeNodeModel]
 public void runOnClick(Object item, ActionBarBuilder aCtx, Runnable runnable) {
  this.showEditor((Property)item, aCtx, runnable);
	}

 @Override // [TreeNodeModel]
 public void select(ActionBarBuilder ctx, @Nullable Object item, ObjectConsumer oc) {
  this.onSelectionChanged(ctx, (Property)item, oc);
	}
}
