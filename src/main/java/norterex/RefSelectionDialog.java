package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Resizable dialog around a ref tree whose checked refs are kept in a selection model: the
 * dialog's branch selector is connected to that model.
 */
abstract class RefSelectionDialog extends ControlDialog {

	private final ObservableHandler branchSelector;

	protected RefSelectionDialog(@NotNull RefreshableModel model, @NotNull ObservableHandler branchSelector, @NotNull DialogParent parent) {
		super(SWT.DIALOG_TRIM | SWT.RESIZE, parent);
		this.branchSelector = branchSelector;
		ObservableFilter.connect(branchSelector, model);
	}

	/**
	 * The handler that the ref tree reads and changes the selected refs through.
	 */
	@NotNull
	protected ObservableHandler getBranchSelector() {
		return branchSelector;
	}
}
