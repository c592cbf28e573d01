package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled number field with up and down arrows, limited to a range.
 */
public class SpinnerField extends FormField {

	@NotNull
	private final Spinner spinner;
	private final int min;
	private final int max;

	public SpinnerField(@Nullable String labelText, @NotNull Composite parent, int min, int max) {
		super(labelText, parent);
		this.min = min;
		this.max = max;
		spinner = new Spinner(parent, SWT.BORDER);
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		attachEditor(this, spinner);
		spinner.addListener(SWT.Modify, event -> fireChanged());
	}

	@Override
	@NotNull
	public Control getControl() {
		return spinner;
	}

	/**
	 * @return the current value, kept within the range by the spinner
	 */
	public int getValue() {
		return spinner.getSelection();
	}

	/**
	 * Sets the value; values outside the range are moved to its nearest end.
	 */
	public void setValue(int value) {
		spinner.setSelection(Math.max(min, Math.min(max, value)));
	}

	/**
	 * @return the number as typed
	 * @throws InvalidValueException when the text is not a whole number within the range
	 */
	public int getCommitCount() throws InvalidValueException {
		final int value;
		try {
			value = Integer.parseInt(spinner.getText().trim());
		} catch (NumberFormatException ex) {
			throw new InvalidValueException();
		}
		if (value < min || value > max) {
			throw new InvalidValueException();
		}
		return value;
	}
}
