/*
 * Action that moves the single selected row one place earlier in the chooser's options list, then
 * selects the row again and gives focus back to the control.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class MoveUpAction extends AbstractNodeBase {
	private final Control control;

	public MoveUpAction(@NotNull RowSelectionModel model, @NotNull KeyedDualTableChooser node,
			@NotNull Control control) {
		super(model, node);
		this.control = control;
		setName(DialogStrings.getMoveUpLabel());
		setKeystroke(KeyedDualTableChooser.moveUpKeyStroke);
		register();
	}

	@Override
	protected boolean checkActive(@NotNull RowSelectionModel model) {
		if (!super.checkActive(model)) {
			return false;
		}
		Object selectedItem = model.getSingleItem();
		if (selectedItem == null) {
			return false;
		}
		List incoming = ((DualTableChooserOptions) getNode().getModel()).getList();
		// Active only when the list is non-empty and its first element is not the selected object,
		// compared by reference, so index - 1 below is at least 0.
		return incoming.size() > 0 && incoming.get(0) != selectedItem;
	}

	protected void moveUpItem(@NotNull RowSelectionModel model) {
		ObservableItemList incoming = ((DualTableChooserOptions) getNode().getModel()).getList();
		Object selectedItem = model.getSingleItem();
		int index = incoming.indexOf(selectedItem);
		// The remove and the reinsert run inside one update bracket, and endUpdate in finally runs
		// even if either step throws. For example, [a,b,c] with c at index 2 becomes [a,b] and
		// then [a,c,b].
		incoming.getUpdateGuard().beginUpdate();
		try {
			incoming.remove(index);
			incoming.add(index - 1, selectedItem);
		}
		finally {
			incoming.getUpdateGuard().endUpdate();
		}
		getConfig().selectItem(selectedItem);
		DpiUtil.focusControl(control);
	}

	@Override
	protected void performOn(@NotNull Object target) {
		moveUpItem((RowSelectionModel) target);
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object target) {
		return checkActive((RowSelectionModel) target);
	}
}
