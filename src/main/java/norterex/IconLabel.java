package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The kind of a message dialog, which picks the icon shown beside its text.
 */
public enum IconLabel {
	INFO, QUESTION, WARNING, ERROR;

	@NotNull
	public Image getImage() {
		switch (this) {
			case ERROR:
				return IconRegistry.getErrorIcon();
			case WARNING:
				return IconRegistry.getWarningIcon();
			case QUESTION:
				return IconRegistry.getQuestionIcon();
			default:
				return IconRegistry.getInfoIcon();
		}
	}

	/**
	 * Creates a label showing this kind's icon.
	 */
	@NotNull
	public Control createIcon(@NotNull Composite parent) {
		return WidgetFactory.createImageLabel(getImage(), parent);
	}
}
