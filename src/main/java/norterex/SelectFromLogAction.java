/*
 * Menu item of the message panel, labelled "Select from Log" with an ellipsis. It opens a
 * SelectCommitDialog over the panel's log source, log context and parent, passing the consumer on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectFromLogAction extends InsertTextItem {
    final SelectFromLogPanel panel;

    SelectFromLogAction(SelectFromLogPanel panel, String label, TextOption option) {
        super(label, option);
        this.panel = panel;
    }

    @Override
    protected void performAction() {
    }

    @Override
    protected void apply(@NotNull ObjectConsumer consumer) {
        if (consumer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // checkNotNull on logModel matches the panel, which allows commit selection only when
            // a log source is set.
            SelectCommitDialog dialog = new SelectCommitDialog(
                    Assertions.checkNotNull(panel.logModel),
                    panel.repository,
                    consumer,
                    panel.context
            );
            dialog.show(OptionHandler.DUMMY);
        }
    }
}
