package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog whose content area is placed above a bottom button area.
 */
public abstract class FormDialog extends BaseDialog
{
	/**
	 * Lays out a content area above a button area, surrounded by the dialog
	 * margins of the parent {@link Composite}.
	 *
	 * @param content the content area
	 * @param buttons the button area
	 * @param cube    the parent that hosts both areas
	 * @see ButtonBar
	 */
	public static void layoutContentAndButtons(@NotNull Control content, @NotNull Control buttons, @NotNull Composite cube)
	{
		// The dialog margins already include scaling, while the button gap is multiplied by the
		// scale factor here.
		if (content == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (buttons == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		if (cube == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		final Margins metrics = Margins.getDefault();
		final Padding cs = metrics.getDialogInsets(cube);

		final int scale = DpiUtil.getDpiFactor(cube);

		final GridLayoutHelper h = GridLayoutHelper.createGrid(cube);
		// Columns are margin, content and margin; rows are margin, content, gap, buttons and
		// margin, so the content goes in row 1 and the buttons in row 3.
		h.addColumnScaled(cs.left);
		h.addColumnGrow();
		h.addColumnScaled(cs.right);
		h.addRowFixed(cs.top);
		// Only the content row can take extra height; the button row keeps its preferred size.
		h.addRowScaled();
		h.addRowFixed(metrics.getVerticalGap() * scale);
		h.addRowFixed();
		h.addRowFixed(cs.bottom);
		h.place(content, 1, 1);
		h.place(buttons, 3, 1);
	}

	@NotNull protected abstract Control createContent(@NotNull Composite parent);
	protected abstract void populate(@NotNull ButtonBar parent);
	/**
	 * Only set while populateShell runs; it is null before and after that.
	 */
	protected MnemonicAssigner layout;

	protected FormDialog(int style, @NotNull DialogParent parent)
	{
		super(style, parent);
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
	}

	@Override protected void populateShell(@NotNull Shell shell)
	{
		if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		// The mnemonic assigner must exist before createButtonArea calls populate, and assign runs
		// only after all buttons are added.
		this.layout = MnemonicAssigner.create();

		final Composite outer = WidgetFactory.createOutlinedComposite(shell);
		final Control content = this.createContent(outer);
		final Control buttons = this.createButtonArea(outer);

		FormDialog.layoutContentAndButtons(content, buttons, outer);

		this.layout.assign();
		// Cleared so subclasses cannot register buttons after the mnemonics have been assigned.
		this.layout = null;
	}

	/**
	 * Creates the bottom button area of the dialog.
	 */
	protected final Control createButtonArea(Composite parent)
	{
		final ButtonBar b = new ButtonBar(parent);
		this.populate(b);
		return b.getControl();
	}
}
