package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The plain colours of a view on a display, taken from the display's system colours: background,
 * text, highlight, border, selection, header and the neutral and muted greys. The diff colours of
 * the colour settings are taken by the caller itself.
 */
public final class DisplayColorScheme {
	private final Display display;

	private DisplayColorScheme(@NotNull Display display) {
		this.display = display;
	}

	@NotNull
	public static DisplayColorScheme create(@NotNull Supplier<ConflictColorSettings> settings, @NotNull Display display) {
		return new DisplayColorScheme(display);
	}

	@NotNull
	public Color getBackgroundColor() {
		return display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	@NotNull
	public Color getTextColor() {
		return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	@NotNull
	public Color getHighlightColor() {
		return display.getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

	@NotNull
	public Color getBorderColor() {
		return display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	}

	@NotNull
	public Color getSelectionColor() {
		return display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}

	@NotNull
	public Color getHeaderColor() {
		return display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}

	@NotNull
	public Color getNeutralColor() {
		return display.getSystemColor(SWT.COLOR_GRAY);
	}

	@NotNull
	public Color getMutedColor() {
		return display.getSystemColor(SWT.COLOR_DARK_GRAY);
	}
}
