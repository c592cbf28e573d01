/*
 * Menu action that puts the absolute path of the report's bug file on the clipboard of the
 * control's display.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class CopyPathAction extends UiAction {

    final BugReportMenu menu;
    final Control control;

    CopyPathAction(BugReportMenu menu, String name, Control control) {
        super(name);
        this.menu = menu;
        this.control = control;
    }

    @Override
    protected void executeAction() {
        DpiUtil.copyToClipboard(menu.report.bugFile.getAbsolutePath(), control.getDisplay());
    }
}
