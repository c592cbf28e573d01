/*
 * Checkable action that flips a toolbar model's visibility and then makes the check state and the
 * toolbar control follow it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public abstract class ToggleAction4 extends UiAction {

	@NotNull
	protected abstract ToolBarStructure getToggleModel();

	@NotNull
	protected abstract ToolbarFactory getControlHolder();

	protected ToggleAction4() {
		setSelectable(true);
	}

	@Override
	protected void executeAction() {
		final ToolBarStructure toggleModel = getToggleModel();
		toggleModel.setVisible(!toggleModel.isVisible());

		updateVisibility();
	}

	public void updateVisibility() {
		final boolean visible = getToggleModel().isVisible();
		setSelected(visible);

		final Control control = getControlHolder().getControl();
		// Nothing to do when the control already matches; otherwise the parent is laid out again,
		// with redraw paused and restored in finally when the parent is showing.
		if (control.getVisible() == visible) {
			return;
		}
		control.setVisible(visible);

		final Composite parent = control.getParent();
		if (parent.isVisible()) {
			parent.setRedraw(false);
			try {
				parent.layout();
			} finally {
				parent.setRedraw(true);
			}
		} else {
			parent.layout();
		}
	}

}
