/*
 * Menu action that copies the report's title field to the clipboard; for email reports that field
 * holds the support address.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class CopyEmailAction extends UiAction {

    final BugReportMenu menu;
    final Control control;

    CopyEmailAction(BugReportMenu menu, String name, Control control) {
        super(name);
        this.menu = menu;
        this.control = control;
    }

    @Override
    protected void executeAction() {
        DpiUtil.copyToClipboard(menu.report.title, control.getDisplay());
    }
}
