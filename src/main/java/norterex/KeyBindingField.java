/*
 * Form field that captures a key combination as an Accelerator and shows its text in a text
 * control. KeyBindingKeyListener builds an Accelerator with toKey for each keystroke and stores it
 * with setKey; while the field has focus a FocusFilterListener filters traversal keys, and when
 * Platform2.isMac() holds a MenuAcceleratorListener clears the menu bar's accelerators. setKey
 * changes the text and fires a change only when the new key differs from the current one.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field that represents an accelerator keybinding.
 * <p>
 * When the field is focused, tracks keystrokes and
 * assigns an accelerator to itself.
 * <p>
 * NOTE: as a consequence, when the field is focused,
 * mnemonics don't work.
 */
public final class KeyBindingField extends FormField {
    /**
     * Package-visible so the key and traverse listeners can check whether a captured key is
     * complete.
     */
    Accelerator currentKey;
    private final Text textControl;

    public KeyBindingField(final String labelText, @NotNull final Composite container) {
        super(labelText, container);
        if (container == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        this.textControl = WidgetFactory.createMultiLineText(container, false);
        final Display display = this.textControl.getDisplay();
        // Here the field gets its own font, which the listener disposes with the control; the
        // focus handlers are only added when the display has a menu bar.
        if (Platform2.isMac()) {
            final Font fixedWidthFont = new Font(display, "Lucida Grande", 13, SWT.NONE);
            this.textControl.setFont(fixedWidthFont);
            final Menu menuBar = display.getMenuBar();
            final MenuAcceleratorListener listener = new MenuAcceleratorListener(this, menuBar, fixedWidthFont);
            if (menuBar != null) {
                this.textControl.addListener(SWT.FocusIn, listener);
                this.textControl.addListener(SWT.FocusOut, listener);
            }
            this.textControl.addListener(SWT.Dispose, listener);
        }
        this.textControl.addKeyListener(new KeyBindingKeyListener(this));
        final FocusFilterListener focusFilterListener = new FocusFilterListener(this, display);
        this.textControl.addFocusListener(focusFilterListener);
        this.textControl.addListener(SWT.Dispose, arg0 -> focusFilterListener.uninstallFilter());
        setKey((Accelerator) null);
    }

    @NotNull
    @Override
    public Control getControl() {
        final Text text = this.textControl;
        if (text == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return text;
    }

    @Override
    public boolean isKeyCapture() {
        return true;
    }

    @Nullable
    public Accelerator getKey() {
        return this.currentKey;
    }

    public void setKey(@Nullable final Accelerator key) {
        if (Objects.equals(this.currentKey, key)) {
            return;
        }
        this.currentKey = key;
        if (this.currentKey != null) {
            final String text = this.currentKey.getText();
            this.textControl.setText(text);
            // Puts the caret after the shown text.
            this.textControl.setSelection(text.length());
        }
        else {
            this.textControl.setText("");
        }
        fireChanged();
    }

    /**
     * Splits a combined modifiers + key code
     * into an Accelerator instance.
     */
    static Accelerator toKey(final int keyCode) {
        final int modifiers = keyCode & SWT.MODIFIER_MASK;
        final int key;
        // Example: a code holding only modifier bits, such as SWT.CTRL alone, gives key 0;
        // SWT.CTRL + 'A' gives modifiers SWT.CTRL and key 'A'.
        if (keyCode == modifiers) {
            key = 0;
        }
        else {
            key = keyCode - modifiers;
        }
        return Accelerator.of(modifiers, key);
    }
}
