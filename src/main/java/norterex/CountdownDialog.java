/*
 * Shows a message whose only button stays disabled until a countdown runs out; pressing it then
 * closes the dialog with option 2. createButtons starts a CountdownTimer that relabels the button
 * through formatLabel. onCancel is empty, so the dialog cannot be dismissed through cancel.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CountdownDialog extends AbstractDialog
{
	final int countdownMillis;
	private final String label;

	public CountdownDialog(int kind, @NotNull IconLabel iconLabel, @NotNull String headline, int countdownMillis, @NotNull String text, @Nullable String detailsUrl, @NotNull String label, @NotNull DialogParent parent)
	{
		super(kind, iconLabel, headline, text, detailsUrl, parent);
		if (iconLabel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		if (headline == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		if (text == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
		if (label == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
		this.countdownMillis = countdownMillis;
		this.label = label;
	}

	@Override protected Button createButtons(@NotNull ButtonBar b, @NotNull MnemonicAssigner f)
	{
		if (b == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (f == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));

		final CountdownButton action = new CountdownButton(this, formatLabel(this.countdownMillis));
		// Starts disabled, with the full countdown time in its label.
		action.setEnabledByUser(false);

		// The start time is read before the timer starts; the timer works out the remaining time
		// from it.
		final long start = System.currentTimeMillis();
		new CountdownTimer(this, 100, true, this.getShell(), start, action).start();

		return this.createButton(action, ButtonRole.AFFIRMATION, b, f);
	}

	@Override protected final void onCancel()
	{
		// cancelling is not possible
	}

	String formatLabel(long remaining)
	{
		// Below one second the plain label is shown; otherwise the whole seconds are appended, so
		// 4500 ms gives "label (4)".
		if (remaining < 1000)
		{
			return this.label;
		}
		else
		{
			return this.label + " (" + (remaining / 1000) + ")";
		}
	}
}
