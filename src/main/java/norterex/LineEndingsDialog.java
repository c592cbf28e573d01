/*
 * Settles which line separator to use when writing a file. show first asks up to three optional
 * providers in order and passes the first non-null answer straight to the consumer, without a
 * dialog. Only when none answers does it open a dialog of three radio buttons, preselected to the
 * system separator. onAffirmation stores the chosen separator in selectedLineEnding.
 * LineEndingsDialogCallback then hands that field to the consumer, or runs cancelAction.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineEndingsDialog extends OptionDialog
{

	private RadioButtonField lfButton;
	private RadioButtonField crButton;
	private RadioButtonField crlfButton;
	LineSeparator selectedLineEnding;

	public static void show(@Nullable LineSeparatorProvider lineSeparatorProvider1, @Nullable LineSeparatorProvider lineSeparatorProvider2, @Nullable LineSeparatorProvider lineSeparatorProvider3, @Nullable String fileDescription, @NotNull DialogParent dialogParent, @NotNull ObjectConsumer consumer, @NotNull Runnable cancelAction)
	{
		// Providers are tried in argument order, and a null provider or a null answer moves on to
		// the next. For example, if the first returns null and the second returns CRLF, the
		// consumer gets CRLF and the third is never asked.
		if (lineSeparatorProvider1 != null)
		{
			LineSeparator lineEnding = lineSeparatorProvider1.getLineSeparator();
			if (lineEnding != null)
			{
				consumer.consume(lineEnding);
				return;
			}
		}

		if (lineSeparatorProvider2 != null)
		{
			LineSeparator lineEnding = lineSeparatorProvider2.getLineSeparator();
			if (lineEnding != null)
			{
				consumer.consume(lineEnding);
				return;
			}
		}

		if (lineSeparatorProvider3 != null)
		{
			LineSeparator lineEnding = lineSeparatorProvider3.getLineSeparator();
			if (lineEnding != null)
			{
				consumer.consume(lineEnding);
				return;
			}
		}

		// Reached only when no provider produced a separator.
		LineEndingsDialog dialog = new LineEndingsDialog(fileDescription, dialogParent);
		// The callback reads dialog.selectedLineEnding, so it must be given this same dialog
		// instance.
		dialog.show(new LineEndingsDialogCallback(consumer, dialog, cancelAction));
	}

	private LineEndingsDialog(@Nullable String s, @NotNull DialogParent dialogParent)
	{
		// With the description "local", the message reads "Choose the line-endings to use for
		// writing the local file."; with null, the description is left out.
		super(268437600, "Select Line-Endings", s != null
			? "Choose the line-endings to use for writing the " + s + " file."
			: "Choose the line-endings to use for writing the file.", dialogParent);
		setTitle("Line Separator");
		affirmativeAction().setName("Select");
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull Composite composite)
	{
		Composite container = WidgetFactory.createOutlinedComposite(composite);

		SelectionGroup selectionGroup = new SelectionGroup();
		lfButton = new RadioButtonField("LF (Unix, Mac OS X)", selectionGroup, container);
		crButton = new RadioButtonField("CR (old Mac OS)", selectionGroup, container);
		crlfButton = new RadioButtonField("CR+LF (Windows)", selectionGroup, container);

		LineSeparator systemLineEnding = LineSeparator.SYSTEM;
		// Preselection follows LineSeparator.SYSTEM, and any value other than CRLF or CR selects
		// LF.
		if (systemLineEnding.equals(LineSeparator.CRLF))
		{
			crlfButton.onSelected();
		}
		else if (systemLineEnding.equals(LineSeparator.CR))
		{
			crButton.onSelected();
		}
		else
		{
			lfButton.onSelected();
		}

		lfButton.applyStyle(layout);
		crButton.applyStyle(layout);
		crlfButton.applyStyle(layout);

		GridLayoutHelper grid = GridLayoutHelper.createGrid(container);
		grid.addColumnScaled();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.placeRefSpan(lfButton, 0, 0, 1, 1);
		grid.placeRefSpan(crButton, 2, 0, 1, 1);
		grid.placeRefSpan(crlfButton, 4, 0, 1, 1);

		return container;
	}

	@Override
	protected void focusFirstControl()
	{
		// Focus lands on whichever button is selected, which right after createContent is the
		// preselected one.
		getSelectedButton().focus();
	}

	@Override
	protected void onAffirmation()
	{
		// Throws if no button is selected. super.onAffirmation runs only after a separator has been stored.
		if (crlfButton.isSelected())
		{
			selectedLineEnding = LineSeparator.CRLF;
		}
		else if (crButton.isSelected())
		{
			selectedLineEnding = LineSeparator.CR;
		}
		else if (lfButton.isSelected())
		{
			selectedLineEnding = LineSeparator.LF;
		}
		else
		{
			throw new RegistrationException();
		}

		super.onAffirmation();
	}

	@NotNull
	private RadioButtonField getSelectedButton()
	{
		// Checked in the same order as onAffirmation: CRLF, then CR, then LF.
		if (crlfButton.isSelected())
			return crlfButton;
		if (crButton.isSelected())
			return crButton;

		// If neither CRLF nor CR is selected, LF must be; the assertion fails otherwise.
		Assertions.check(lfButton.isSelected());
		return lfButton;
	}

}
