/*
 * Supplies a label presenter whose label for a log entry is that entry's id; the owning log panel
 * is only stored.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class CopyMessageAction extends AbstractLabelPresenter {

    final LogPanel2 owner;

    CopyMessageAction(LogPanel2 logpanel2, String s, GraphPanelModel graphpanelmodel, Display display) {
        super(s, graphpanelmodel, display);
        owner = logpanel2;
    }

    protected String labelFor(LogEntry entry) {
        return entry.getId();
    }
}
