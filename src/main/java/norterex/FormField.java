package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FormField extends CheckableEditor {

	protected final Label label;
	private String labelText;

	protected FormField(@Nullable String labelText, Composite container) {
		// The field must be constructed on the SWT thread.
		UiThread.checkSwtThread();
		this.labelText = labelText;
		// No label is created when labelText is null. In that case getLabelControl throws
		// IllegalStateException and setLabelText fails its check.
		this.label = labelText != null ? LabelFactory.createEditorLabel(labelText, this, container) : null;
	}

	@Override
	@SuppressWarnings({"ConstantConditions"})
	@NotNull public final Control getLabelControl() {
		Label label = this.label;
		if (label == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return label;
	}

	@Override
	public void setVisible(boolean visible) {
		if (label != null) {
			label.setVisible(visible);
		}
		getControl().setVisible(visible);
	}

	@Override
	protected void onEnabledChanged() {
		boolean enabled = isEnabled();
		getControl().setEnabled(enabled);
		if (label != null) {
			label.setEnabled(enabled);
		}
	}

	@Override
	public void applyStyle(@NotNull MnemonicAssigner mnemonicAssigner) {
		if (mnemonicAssigner == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		// The label passed here is null when the field was built without a label.
		mnemonicAssigner.addLabel(label);
	}

	/**
	 * Tells whether the field's control is stretched over the full width of its grid cell rather
	 * than kept at its preferred width. Fields that hold free text override this.
	 */
	public boolean grabsHorizontalSpace() {
		return false;
	}

	/**
	 * Tells whether the field's control takes key strokes as its value (a shortcut field) rather
	 * than as text. Only such fields override this.
	 */
	public boolean isKeyCapture() {
		return false;
	}

	public final String getLabelText() {
		return labelText;
	}

	public final void setLabelText(@NotNull String text) {
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		Assertions.checkNotNull(label);
		// The label shows the text with a colon added, while labelText keeps the text exactly as
		// given.
		label.setText(LabelFactory.withColon(text));
		this.labelText = text;
	}

}
