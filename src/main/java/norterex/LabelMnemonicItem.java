/*
 * Adapts an SWT Label to MnemonicItem: its text is parsed for mnemonic tokens and rewritten once a
 * key is chosen.
 */
package norterex;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class LabelMnemonicItem extends MnemonicItem {

    final Label label;


    LabelMnemonicItem(Label label) {
        this.label = label;
    }


    @Override
    @NotNull
    protected String getText() {
        final String text = label.getText();

        return text;
    }

    @Override
    protected void setText(@NotNull final String text) {
        label.setText(text);
    }


}
