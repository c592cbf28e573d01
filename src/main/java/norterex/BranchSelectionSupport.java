/*
 * Subclasses supply the dialog host. The menu action created here calls back to show that host
 * with OptionHandler.DUMMY.
 */
package norterex;

public abstract class BranchSelectionSupport {
	protected abstract BaseDialog getActionHost();

	protected BranchSelectionSupport() {
	}

	public final UiAction createMenuItem() {
		return new BranchSelectionAction(this);
	}

	public final void dispatchDummyAction() {
		this.getActionHost().show(OptionHandler.DUMMY);
	}
}
