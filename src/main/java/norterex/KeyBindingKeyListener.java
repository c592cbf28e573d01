/*
 * Turns key events in the key binding field into Accelerators. A press combines the modifier state
 * with the key code, upper-casing letters, and stores the result unless the key is a lock key; a
 * release while the stored accelerator is incomplete stores the modifiers still held. Both
 * handlers set doit to false so the text control never edits its text itself.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class KeyBindingKeyListener implements KeyListener {
    final KeyBindingField owner;

    KeyBindingKeyListener(final KeyBindingField owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(final KeyEvent arg0) {
        if (!arg0.doit) {
            return;
        }

        final int keyCode = this.toKeyCode(arg0.stateMask, arg0.keyCode);
        final Accelerator key = KeyBindingField.toKey(keyCode);
        final int value = key.getKeyCode();
        if (value != SWT.NUM_LOCK && value != SWT.CAPS_LOCK && value != SWT.SCROLL_LOCK) {
            this.owner.setKey(key);
        }
        arg0.doit = false;
    }

    @Override
    public void keyReleased(final KeyEvent arg0) {
        if (this.owner.currentKey != null && !this.owner.currentKey.isComplete()) {
            int mask = arg0.stateMask;
            if ((arg0.keyCode & SWT.MODIFIER_MASK) != 0) {
                // The released modifier is still in stateMask, so its bit is subtracted; releasing
                // Shift while Ctrl and Shift are down leaves Ctrl.
                mask -= arg0.keyCode;
            }
            final int keyCode = this.toKeyCode(mask, 0);
            this.owner.setKey(KeyBindingField.toKey(keyCode));
        }
        arg0.doit = false;
    }

    private int toKeyCode(final int mask, final int value) {
        final int modifiers = mask & SWT.MODIFIER_MASK;
        final char codeAsCharacter = (char)value;
        final int key;
        if (codeAsCharacter == value && Character.isLetter(codeAsCharacter)) {
            key = Character.toUpperCase(codeAsCharacter);
        }
        else {
            key = value;
        }
        return modifiers + key;
    }
}
