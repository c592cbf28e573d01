package org.eclipse.swt.custom;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Specialized styled text widget.
 * <p/>
 * Adds support for:
 * <ul>
 * <li>varied line spacing;
 * <li>key bindings of custom actions.
 * </ul>
 */
public class QStyledText extends StyledText {
    /**
     * Special action that can be bound to a key stroke.
     */
    public interface Action {
        /**
         * Handles the event.
         *
         * @return {@code false} if the action was ignored, otherwise {@code true}.
         */
        boolean handle(StyledText textWidget, Event event);
    }

    // Specialized text renderer.
    // Replaces the default renderer in the constructor.
    private class Renderer extends StyledTextRenderer {
        Renderer(Device device, StyledText styledText) {
            super(device, styledText);
        }

        // Allows overriding line spacing using our special padding.
        // Replaces a package-private method in parent class.
        TextLayout getTextLayout(int lineIndex) {
            // Lines past the end of lineHeights, including lines added after the last
            // setLineHeight call, fall back to the widget-wide spacing.
            int lineSpace = styledText.lineSpacing;
            if (lineHeights != null && lineIndex < lineHeights.length) {
                lineSpace = lineHeights[lineIndex];
            }

            return getTextLayout(lineIndex, QStyledText.this.getOrientation(), QStyledText.this.getWrapWidth(), lineSpace);
        }
    }

    // Line spacing data. null means uniform line spacing.
    int[] lineHeights;

    // Visual line heights with spacing.
    private int[] cumulativeHeights;

    // False once a per-line spacing is set; SWT then measures every line instead of assuming one
    // height for all.
    boolean fixedLineHeight = true;

    // Key action map: { { modifiers, keyCode } -> action }
    private final Map keyActions = new HashMap();

    /**
     * {@inheritDoc}
     */
    public QStyledText(Composite parent, int style) {
        super(parent, style);

        // Replace the default renderer.
        renderer.dispose();
        // The parent's renderer is disposed first so its resources are released before the field
        // is overwritten. Content and font are then pushed again because the new renderer starts
        // empty.
        renderer = new Renderer(getDisplay(), this);
        renderer.setContent(content);
        renderer.setFont(getFont(), tabLength);

        // One listener serves both event types. Verify only drops the height cache, while
        // VerifyKey dispatches custom key actions.
        Listener listener = event -> {
            if (event.type == SWT.Verify) {
                // The text is about to change, so the cached heights become stale.
                invalidateCumulativeHeights();
            } else if (event.type == ST.VerifyKey) {
                // An earlier listener has already cancelled this key, so no custom action runs.
                if (!event.doit) {
                    return;
                }

                // Support for custom actions bound to key combinations.

                // ignore events without a key code
                if ((event.keyCode & SWT.KEY_MASK) == 0) {
                    return;
                }

                Action keyAction = findKeyAction(event);
                if (keyAction != null) {
                    // doit is cleared only when the action reports it handled the key, so ignored
                    // keys keep their default processing.
                    if (keyAction.handle(this, event)) {
                        event.doit = false;
                    }
                }
            }
        };

        addListener(SWT.Verify, listener);
        addListener(ST.VerifyKey, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        // setText does not raise Verify, so the cache is cleared here explicitly.
        invalidateCumulativeHeights();
    }

    /**
     * Returns the actual "painted" height of particular line; this is different from {@link #getLineHeight}(), which returns
     * the line height for piece of text on a line.
     */
    public int getRenderedLineHeight(int lineIndex) {
        return renderer.getLineHeight(lineIndex);
    }

    // ---- Line height support
    /**
     * Returns the line spacing of the given line.
     */
    public int getLineSpacingAt(int line) {
        // Falls back to the uniform spacing when no overrides exist or the line lies past the
        // override array.
        if (lineHeights == null || line >= lineHeights.length) {
            return getLineSpacing();
        }

        return lineHeights[line];
    }

    /**
     * Allows customizing line spacing of a specific line.
     *
     * @param height additional vertical space between lines.
     * @see #resetLineHeights()
     */
    public void setLineHeight(int line, int height) {
        // Switches the widget to variable line heights before any per-line value is stored.
        setVariableLineHeight();

        int lines = getLineCount();
        // The array is resized to the current line count and existing values are kept up to the
        // shorter length, e.g. 10 lines cut to 6 keep entries 0 to 5. A line outside 0 to count-1
        // throws ArrayIndexOutOfBoundsException.
        if (lineHeights == null) {
            lineHeights = new int[lines];
        } else if (lineHeights.length != lines) {
            int[] oldHeights = lineHeights;
            lineHeights = new int[lines];
            System.arraycopy(oldHeights, 0, lineHeights, 0, Math.min(oldHeights.length, lineHeights.length));
        }
        // cumulativeHeights is cleared here, so the next lookup rebuilds it with the new spacing.
        lineHeights[line] = height;
        invalidateCumulativeHeights();
    }

    /**
     * Clears all line spacing overrides.
     *
     * @see #setLineHeight
     */
    public void resetLineHeights() {
        // Setting lineHeights to null also makes the next updateCumulativeHeights drop its cache.
        // fixedLineHeight is restored only if it had been turned off.
        lineHeights = null;
        if (!fixedLineHeight) {
            fixedLineHeight = true;
            renderer.calculateIdle();
        }
    }

    /**
     * Makes the widget measure each line on its own, as lines may now differ in height.
     */
    void setVariableLineHeight() {
        if (!fixedLineHeight) {
            return;
        }
        fixedLineHeight = false;
        renderer.calculateIdle();
    }

    /**
     * Also false while per-line spacing is in use.
     */
    @Override
    boolean isFixedLineHeight() {
        return fixedLineHeight && super.isFixedLineHeight();
    }

    // ---- Helper functions
    /**
     * @return the entire visual line height, including spacing if requested.
     */
    public final int getVisualLineHeight(int line, boolean includeSpacing) {
        // Without overrides every line is the same height, so no cache is needed.
        if (!updateCumulativeHeights()) {
            return getLineHeight() + (includeSpacing ? getLineSpacing() : 0);
        }
        // Line i spans cumulativeHeights[i] to [i+1], so the difference includes that line's
        // spacing. Spacing is subtracted again below when it is not wanted.
        int visualHeight = cumulativeHeights[line + 1] - cumulativeHeights[line];
        if (!includeSpacing) {
            visualHeight -= lineHeights == null || line >= lineHeights.length ? getLineSpacing() : lineHeights[line];
        }
        return visualHeight;
    }

    /**
     * Determines the total widget height for all lines of text.
     */
    public int getTotalHeight() {
        int lines = getLineCount();
        if (!updateCumulativeHeights()) {
            // With uniform spacing this is, e.g., (16 + 2) * 10 lines = 180.
            return (getLineHeight() + getLineSpacing()) * lines;
        } else {
            return cumulativeHeights[lines];
        }
    }

    // ------- Key bindings
    /**
     * Registers an action for a particular keyboard shortcut.
     *
     * @param keyCode the keyboard shortcut unique to this action. Uses the same key encoding as
     *                {@link StyledText#getKeyBinding(int)}.
     * @param action  the action to bind. Must not be null.
     */
    public void bindKeyAction(int keyCode, Action action) {
        if (action == null) {
            throw new NullPointerException();
        }

        // Modifiers and the key character are split so letters can be stored in both cases. For
        // example, Ctrl+'a' is stored under Ctrl|'A' and Ctrl|'a', so the lookup matches whether
        // or not Shift or Caps Lock changed the reported character.
        int modifiers = keyCode & SWT.MODIFIER_MASK;
        int unicodeKey = keyCode & SWT.KEY_MASK;
        char keyArg = (char) unicodeKey;

        if (Character.isDefined(unicodeKey) && Character.isLetter(keyArg)) {
            // Bind both letter cases.
            keyActions.put(modifiers | Character.toUpperCase(keyArg), action);
            keyActions.put(modifiers | Character.toLowerCase(keyArg), action);
        } else {
            // Non-letter keys are stored only as given, so the lookup must match exactly.
            keyActions.put(keyCode, action);
        }

        // Clear the default binding of this key.
        setKeyBinding(keyCode, SWT.NONE);
    }

    /**
     * Finds an action bound to a particular keyboard event. The action itself isn't called.
     *
     * @param event the keyboard event
     * @return the action, or {@code null} if no action matches the keyboard event.
     */
    public Action findKeyAction(Event event) {
        // The lookup key is the event's keyCode combined with its stateMask, in the same layout
        // used by bindKeyAction.
        return (Action) keyActions.get(event.keyCode | event.stateMask);
    }

    /**
     * Returns the line delimiter that ends a single line.
     *
     * @param line a 0-based index of a line.
     * @return the delimiter characters at the end of the line, or an empty string for the last line
     * and for nonexistent lines.
     */
    public String getLineText(int line) {
        StyledTextContent textContent = getContent();
        int lines = textContent.getLineCount();
        // The last line and any index out of range have no following line, so there is no
        // delimiter.
        if (line < 0 || line >= lines - 1) {
            // The last line has no delimiter.
            return "";
        }

        int start = textContent.getOffsetAtLine(line);
        int end = textContent.getOffsetAtLine(line + 1);
        // Only the last two characters before the next line can hold a delimiter (CRLF), so at
        // most two are read.
        start = Math.max(start, end - 2);

        String carriage = textContent.getTextRange(start, end - start);
        int cl = carriage.length();
        // Scans backward to the first non-delimiter character and keeps only what follows it. For
        // example, "x\n" gives "\n" and "\r\n" is returned whole.
        while (cl-- > 0) {
            char c = carriage.charAt(cl);
            if (c != '\n' && c != '\r') {
                return carriage.substring(cl + 1);
            }
        }

        return carriage;
    }

    /**
     * Builds a prefix-sum array with lines + 1 entries. Entry i is the top of line i and the last
     * entry is the total height, e.g. heights 16+2 and 16+4 give {0, 18, 38}. The result is cached
     * until invalidated.
     */
    private boolean updateCumulativeHeights() {
        if (lineHeights == null) {
            cumulativeHeights = null;
            return false;
        }

        if (cumulativeHeights != null) {
            return true;
        }

        int lines = getLineCount();
        cumulativeHeights = new int[lines + 1];
        cumulativeHeights[0] = 0; // starting coordinate
        for (int i = 0; i < lines; i++) {
            int lineHeight = getLineHeight(getOffsetAtLine(i));
            // Lines past the override array use the widget-wide spacing, just as the renderer
            // does.
            int lineSpacing = i < lineHeights.length ? lineHeights[i] : getLineSpacing();
            cumulativeHeights[i + 1] = cumulativeHeights[i] + lineHeight + lineSpacing;
        }
        return true;
    }

    private void invalidateCumulativeHeights() {
        cumulativeHeights = null;
    }
}
