/*
 * Shows three-way content in a secondary TextComponentsSettingsPanel. The panel is created on
 * first use, reused while it is not disposed, and disposed on request.
 */
package norterex;

class BaseChangesTask extends UiAction {

    private final String title;
    private final String leftTitle;
    private final String rightTitle;
    private final ThreeWayData baseContent;
    private final ConflictSolverContext options;

    private TextComponentsSettingsPanel view;
    final CompareCoordinator owner;

    public BaseChangesTask(CompareCoordinator owner, String title, String leftTitle, String rightTitle,
            ThreeWayData baseContent,
            ConflictSolverContext options) {
        super();
        this.owner = owner;
        this.title = title;
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
        this.baseContent = baseContent;
        this.options = options;
    }

    @Override
    protected void executeAction() {
        // A new panel is built on the first run or after disposal. Otherwise the existing panel is
        // only activated, so this task keeps at most one live panel.
        if (view == null || view.isDisposed()) {
            view = new TextComponentsSettingsPanel(owner.parentWindow, title, true, null, options, owner.uiContext,
                    owner.sessionContext.getStatusSource());
            view.show();
            // Content is set after show(). The middle label is fixed, and no writer or line ending
            // is passed.
            view.setContent(baseContent, leftTitle, rightTitle, "Common Base", null, null);
        } else {
            view.activate();
        }
    }

    public void closeView() {
        if (view != null && !view.isDisposed()) {
            view.dispose();
        }
    }

}
