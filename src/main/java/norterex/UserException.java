/*
 * Checked exception for invalid user input. It carries the widget to point at, detail text and
 * optional action choices, which ExceptionDisplay uses to focus the widget and build the warning.
 * The public constructors take either a CheckableEditor or an SWT Control as source and delegate
 * to the private one; only the editor form can carry a choice.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserException extends Exception {
	private final Object source;
	private final String details;
	private final ActionRegistry choice;

	public UserException(@NotNull CheckableEditor control, @NotNull String message, @NotNull String details) {
		this(control, message, details, null);
	}

	public UserException(@NotNull CheckableEditor control, @NotNull String message, @NotNull String details, @Nullable ActionRegistry choice) {
		this((Object)control, message, details, choice);
	}

	public UserException(Control control, String message, String details) {
		this(control, message, details, null);
	}

	/**
	 * Source is typed as Object so both widget kinds share one field; the message goes to
	 * Exception and is read back with getMessage.
	 */
	private UserException(@Nullable Object control, @Nullable String message, @Nullable String details, @Nullable ActionRegistry choice) {
		super(message);
		this.source = control;
		this.details = details;
		this.choice = choice;
	}

	@Nullable
	public Object getSource() {
		return source;
	}

	@Nullable
	public String getDetails() {
		return details;
	}

	@Nullable
	public ActionRegistry getChoice() {
		return choice;
	}
}
