/*
 * Copy action whose clipboard text is the string value of the row's key; the chooser menu shows it
 * as Copy ID.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class CopyIdAction extends AbstractCopyAction {
    final LogChooserSupport owner;

    CopyIdAction(LogChooserSupport logChooserSupport, String s, GraphPanelModel details, Display display) {
        super(s, details, display);
        owner = logChooserSupport;
    }

    @Override
    protected String getText(@NotNull LogCommitRow node) {
        return node.getKey().getValue();
    }
}
