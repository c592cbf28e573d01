/*
 * Type-to-search popup for a control. A key press or a paste on the control opens a small Shell
 * above it with a Text seeded with that input. SpeedSearchListener then reruns the search on each
 * edit and routes keys through handleKey to moveSelection, and subclasses do the actual search.
 * popup and textField are non-null only while the popup is open; its dispose listener clears both,
 * so hide only needs to dispose it.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public abstract class SpeedSearchBase {
	private static final Logger2 log = LoggerFactory.getLogger("q.speedsearch");

	private final Control control;

	private ObjectFilter filter;

	/**
	 * null if hidden.
	 */
	private Shell popup;

	/**
	 * null if hidden.
	 */
	Text textField;

	/**
	 * When false, show neither opens the popup nor replaces the text of one already open.
	 */
	private boolean enabled = true;

	protected abstract boolean search(@NotNull String text, int direction);

	/**
	 * Wraps by a single step only. With size 5, -1 becomes 4 and 5 becomes 0; values further out
	 * are not handled.
	 */
	protected static int wrapIndex(int index, final int size) {
		if (index < 0)
			index = size - 1;
		else if (index >= size)
			index = 0;
		return index;
	}

	/**
	 * Sets up speed search for the given control.
	 */
	protected SpeedSearchBase(@NotNull final Control control) {
		this.control = control;

		control.addListener(SWT.KeyDown, event -> {
			//noinspection ConstantConditions
			if (!event.doit)
				return;

			if (filter != null && !filter.accepts(event))
				return;

			// MOD1+V pastes the first clipboard entry that TextTransfer supports, trimmed. The key
			// event is consumed even when the clipboard holds no text.
			if (event.stateMask == SWT.MOD1 && event.keyCode == 'v') {
				log.debug("pasting");

				final Clipboard cb = new Clipboard(control.getDisplay());
				final TextTransfer transfer = TextTransfer.getInstance();
				for (TransferData type : cb.getAvailableTypes()) {
					if (transfer.isSupportedType(type)) {
						final Object data = cb.getContents(transfer);
						if (data instanceof String)
							show(((String) data).trim());
						break;
					}
				}
				event.doit = false;
				return;
			}

			// plain SHIFT is accepted, other modifiers are not
			if (event.stateMask != SWT.SHIFT && (event.stateMask & SWT.MODIFIER_MASK) != 0)
				return;

			// Plain Shift is allowed through, so upper-case letters also start a search.
			final char character = event.character;
			// only letters, digits and printable ASCII characters start a search
			if (Character.isLetterOrDigit(character) || character > 32 && character < 127) {
				event.doit = false;
				show(String.valueOf(character));
			}
		});
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Triggers a new search starting from the same row, at the current search text.
	 */
	protected final void refreshSearch() {
		if (popup != null)
			moveSelection(0);
	}

	public final void hide() {
		if (popup != null) {
			log.debug("hiding");
			// Disposing fires the dispose listener, which sets popup and textField back to null.
			popup.dispose();
		}
	}

	private void show(@NotNull final String text) {
		if (!enabled) {
			return;
		}
		// Popup already open: the text is replaced and the caret moves to its end. The Modify
		// listener then reruns the search.
		if (textField != null) {
			// relay text and reset selection
			textField.setText(text);
			textField.setSelection(text.length());
			return;
		}

		log.debug("showing with " + text);
		int flags = SWT.BORDER;
		if (Platform2.isLinux())
			flags |= SWT.NO_TRIM;
		else if (Platform2.isMac())
			flags |= SWT.TOOL;

		final Display display = control.getDisplay();
		//noinspection ConstantConditions
		final Color bg = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		final Color fg = display.getSystemColor(SWT.COLOR_INFO_FOREGROUND);

		popup = new Shell(control.getShell(), flags);
		popup.setBackground(bg);
		popup.setForeground(fg);
		ThemeHelper.setSkinClass("speedSearch", popup);

		final GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.horizontalSpacing = Margins.getDefault().getHorizontalGap();
		popup.setLayout(gl);

		final Control label = LabelFactory.createLabel("Search For", popup);
		label.setBackground(bg);
		label.setForeground(fg);
		ThemeHelper.setSkinClass("inherit", label);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));

		textField = new Text(popup, SWT.SINGLE);
		textField.setText(text);
		textField.setSelection(text.length());
		textField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final SpeedSearchListener listener = new SpeedSearchListener(this);
		textField.addListener(SWT.FocusOut, listener);
		textField.addListener(SWT.KeyDown, listener);
		textField.addListener(SWT.Modify, listener);

		// Sized before placing, because the vertical position subtracts the popup's height from
		// the control's top.
		positionPopup();

		final Point point = control.toDisplay(0, 0);
		// account for the table header
		if (control instanceof Table) {
			final Table table = (Table) control;
			point.y += table.getHeaderHeight();
		}
		// the popup is placed above the control
		popup.setLocation(point.x, Math.max(0, point.y - popup.getSize().y));
		// Clearing the fields here makes every later key and search call a no-op once the popup is
		// gone.
		popup.addListener(SWT.Dispose, event -> {
			popup = null;
			textField = null;
		});
		popup.open();

		// The first search starts at the current row, so a row that already matches stays
		// selected.
		moveSelection(0);
	}

	final void positionPopup() {
		boolean forcedRefresh = false;

		// on Windows, an empty text field is measured with a placeholder character
		if (Platform2.isWindows() && textField.getCharCount() == 0) {
			textField.setText(" ");
			forcedRefresh = true;
		}
		final Point size = Layouts.computeSizeDefault(popup);
		if (forcedRefresh)
			textField.setText("");
		// Adds 20 pixels to the measured width, capped at the control's width. A measured 180 on a
		// 150-wide control gives 150.
		size.x = Math.min(control.getSize().x, size.x + 20);

		popup.setSize(size);
	}

	void handleKey(@NotNull final Event event) {
		if (popup == null)
			return;

		Assertions.check(!popup.isDisposed());
		switch (event.keyCode) {
		// These keys close the popup and are consumed. Up, Down, Home and End map to directions
		// -1, 1, -2 and 2.
		case SWT.CR:
		case SWT.ESC:
		case SWT.ARROW_LEFT:
		case SWT.ARROW_RIGHT:
		case SWT.PAGE_UP:
		case SWT.PAGE_DOWN:
		case SWT.KEYPAD_CR:
			hide();
			event.doit = false;
			break;

		case SWT.ARROW_UP:
			event.doit = false;
			moveSelection(-1);
			break;

		case SWT.ARROW_DOWN:
			event.doit = false;
			moveSelection(1);
			break;

		case SWT.HOME:
			event.doit = false;
			moveSelection(-2);
			break;

		case SWT.END:
			event.doit = false;
			moveSelection(2);
			break;

		case SWT.F3:
			event.doit = false;
			// F3 searches forward; with MOD2 held it searches backward.
			moveSelection((event.stateMask & SWT.MOD2) == 0 ? 1 : -1);
			break;

		default:
			break;
		}
	}

	void moveSelection(final int direction) {
		if (textField == null)
			return;

		log.debug("searching " + direction);
		final boolean found = search(textField.getText(), direction);
		// The skin class marks the text field when nothing matches.
		ThemeHelper.setSkinClass(found ? "speedSearch" : "speedSearch.notFound", textField);
	}
}
