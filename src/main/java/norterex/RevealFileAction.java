/*
 * Menu action that asks the menu's revealer to show the report's bug file.
 */
package norterex;

class RevealFileAction extends UiAction {
    final BugReportMenu menu;

    RevealFileAction(BugReportMenu menu, String name) {
        super(name);
        this.menu = menu;
    }

    @Override
    protected void executeAction() {
        menu.revealer.reveal(menu.report.bugFile);
    }
}
