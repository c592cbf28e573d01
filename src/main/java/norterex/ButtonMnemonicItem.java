/*
 * Adapts an SWT Button to MnemonicItem, so the mnemonic code reads the button's label and writes
 * it back with the chosen key marked.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

final class ButtonMnemonicItem extends MnemonicItem {

    final Button button;

    ButtonMnemonicItem(Button button) {
        this.button = button;
    }

    @Override
    @NotNull
    protected String getText() {
        final String text = button.getText();

        return text;
    }

    @Override
    protected void setText(@NotNull final String text) {
        button.setText(text);
    }


}
