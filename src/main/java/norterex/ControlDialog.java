/*
 * Builds a dialog around the single control that createContent returns inside an outlined
 * composite. On macOS, unless the shell is a sheet, the control only gets dialog insets on every
 * side and no buttons. On other platforms, and for sheets, a Close button that reports -1 is added
 * below the control and made the default button.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog whose content area is filled by a single control.
 */
public abstract class ControlDialog extends BaseDialog
{
	@NotNull @SuppressWarnings("NullableProblems") protected abstract Control createContent(@NotNull Composite parent);

	protected ControlDialog(int style, @NotNull DialogParent parent)
	{
		super(style, parent);
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
	}

	@Override protected void populateShell(@NotNull Shell shell)
	{
		if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		final Composite outer = WidgetFactory.createOutlinedComposite(shell);
		final Control control = this.createContent(outer);

		// The grid has three columns and three rows: insets surround a growing middle cell at (1,
		// 1) that holds the control.
		if (Platform2.isMac() && (this.getShell().getStyle() & SWT.SHEET) == 0)
		{
			final Padding cs = Margins.getDefault().getDialogInsets(outer);

			final GridLayoutHelper h = GridLayoutHelper.createGrid(outer);
			h.addColumnScaled(cs.left);
			h.addColumnGrow();
			h.addColumnScaled(cs.right);
			h.addRowFixed(cs.top);
			h.addRowScaled();
			h.addRowFixed(cs.bottom);

			h.place(control, 1, 1);
		}
		else
		{
			final ButtonBar buttonBar = new ButtonBar(outer);

			final Button closeButton = buttonBar.addButton(new OptionAction(this, DialogStrings.getClose(), -1),
					ButtonRole.CANCEL);

			this.setDefaultButton(closeButton);

			FormDialog.layoutContentAndButtons(control, buttonBar.getControl(), outer);
		}
	}
}
