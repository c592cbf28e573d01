/*
 * Adapts an SWT MenuItem to MnemonicItem, so its text can be parsed into tokens and rewritten with
 * the chosen mnemonic key.
 */
package norterex;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

final class MenuItemMnemonicItem extends MnemonicItem {

    final MenuItem item;

    MenuItemMnemonicItem(MenuItem item) {
        this.item = item;
    }

    @Override
    @NotNull
    protected String getText() {
        final String text = item.getText();

        return text;
    }

    @Override
    protected void setText(@NotNull final String text) {
        item.setText(text);
    }
}
