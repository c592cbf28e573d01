package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable key stroke: SWT modifier bits plus one key code, as bound to an action or shown
 * next to it in a menu or tool tip. Equal strokes are equal objects.
 */
public final class Accelerator {

	private final int modifiers;
	private final int keyCode;

	/**
	 * @param modifiers SWT modifier bits such as {@code SWT.MOD1 | SWT.SHIFT}, or 0
	 * @param keyCode   the key: a character or an SWT key code such as {@code SWT.F4}; 0 for a
	 *                  bare modifier press
	 */
	@NotNull
	public static Accelerator of(int modifiers, int keyCode) {
		return new Accelerator(modifiers, keyCode);
	}

	/**
	 * Writes the stroke, or its absence, under the name; {@link #read} reads it back.
	 */
	public static void write(@NotNull String name, @Nullable Accelerator accelerator, @NotNull ValueWriter writer) {
		writer.putString(name, accelerator != null ? accelerator.modifiers + "+" + accelerator.keyCode : null);
	}

	/**
	 * Reads a stroke written by {@link #write}; null when none was written.
	 */
	@Nullable
	public static Accelerator read(@NotNull String name, @NotNull ValueReader reader) throws DataException {
		final String text = reader.getString(name, (String) null);
		if (text == null) {
			return null;
		}
		final int separator = text.indexOf('+');
		if (separator <= 0) {
			throw new ValidationException(name + ": invalid key stroke '" + text + "'");
		}
		try {
			return of(Integer.parseInt(text.substring(0, separator)), Integer.parseInt(text.substring(separator + 1)));
		}
		catch (NumberFormatException ex) {
			throw new ValidationException(name + ": invalid key stroke '" + text + "'");
		}
	}

	private Accelerator(int modifiers, int keyCode) {
		this.modifiers = modifiers & SWT.MODIFIER_MASK;
		// Letters are kept in upper case, the form the default strokes are written and checked in.
		this.keyCode = keyCode < 0x10000 ? Character.toUpperCase(keyCode) : keyCode;
	}

	public int getModifiers() {
		return modifiers;
	}

	public int getKeyCode() {
		return keyCode;
	}

	/**
	 * Tells whether the stroke has a key, not only modifiers.
	 */
	public boolean isComplete() {
		return keyCode != 0;
	}

	/**
	 * Tells whether the key event is this stroke, ignoring modifiers SWT does not count as such.
	 */
	public boolean matches(@NotNull Event event) {
		final int eventKey = event.keyCode < 0x10000 ? Character.toUpperCase(event.keyCode) : event.keyCode;
		return (event.stateMask & SWT.MODIFIER_MASK) == modifiers && eventKey == keyCode;
	}

	/**
	 * The stroke as shown to the user, for example "Ctrl+Shift+F" or, on macOS, "⇧⌘F".
	 */
	@NotNull
	public String getText() {
		final StringBuilder text = new StringBuilder();
		if (Platform2.isMac()) {
			if ((modifiers & SWT.CTRL) != 0) text.append('\u2303');
			if ((modifiers & SWT.ALT) != 0) text.append('\u2325');
			if ((modifiers & SWT.SHIFT) != 0) text.append('\u21E7');
			if ((modifiers & SWT.COMMAND) != 0) text.append('\u2318');
		}
		else {
			if ((modifiers & SWT.CTRL) != 0) text.append("Ctrl+");
			if ((modifiers & SWT.ALT) != 0) text.append("Alt+");
			if ((modifiers & SWT.SHIFT) != 0) text.append("Shift+");
			if ((modifiers & SWT.COMMAND) != 0) text.append("Cmd+");
		}
		text.append(keyName(keyCode));
		return text.toString();
	}

	@NotNull
	private static String keyName(int keyCode) {
		if (keyCode >= SWT.F1 && keyCode <= SWT.F20) {
			return "F" + (keyCode - SWT.F1 + 1);
		}
		switch (keyCode) {
			case 0: return "";
			case SWT.CR:
			case SWT.KEYPAD_CR: return "Enter";
			case SWT.ESC: return "Esc";
			case SWT.DEL: return "Del";
			case SWT.BS: return "Backspace";
			case SWT.TAB: return "Tab";
			case ' ': return "Space";
			case SWT.INSERT: return "Insert";
			case SWT.HOME: return "Home";
			case SWT.END: return "End";
			case SWT.PAGE_UP: return "PgUp";
			case SWT.PAGE_DOWN: return "PgDn";
			case SWT.ARROW_UP: return "Up";
			case SWT.ARROW_DOWN: return "Down";
			case SWT.ARROW_LEFT: return "Left";
			case SWT.ARROW_RIGHT: return "Right";
			case SWT.KEYPAD_ADD: return "Num +";
			case SWT.KEYPAD_SUBTRACT: return "Num -";
			default:
				return keyCode < 0x10000 ? String.valueOf(Character.toUpperCase((char) keyCode)) : "#" + keyCode;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Accelerator)) {
			return false;
		}
		final Accelerator other = (Accelerator) obj;
		return modifiers == other.modifiers && keyCode == other.keyCode;
	}

	@Override
	public int hashCode() {
		return 31 * modifiers + keyCode;
	}

	@Override
	public String toString() {
		return getText();
	}
}
