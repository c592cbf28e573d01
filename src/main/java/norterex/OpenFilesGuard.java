/*
 * Guards opening several files at once with two limits. Above 99 files it shows an error and does
 * nothing. Up to the configured soft limit it runs the handler directly. Between the two limits it
 * asks for confirmation first.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

public final class OpenFilesGuard {

    /**
     * The soft limit, read again on every check, ranges from 1 to 99 with a default of 3; its
     * maximum equals the hard cap.
     */
    private static final IntProperty maxFilesSetting =
        new
        @QPropDescI(
            key = "open.maxFiles",
            min = 1,
            max = 99,
            def = 3,
            needsRestart = false,
            desc = "The maximum number of files which can be opened at once without a warning."

        )
        OpenFilesLimitSetting();

    public static void checkOpenLimit(
        int openCount,
        final String dialogTitle,
        final String actionName,
        final Runnable handler,
        final DialogParent dialogParent
    ) {
        // Lowercases the action name for use inside sentences, so Open becomes open, and passes
        // the original name on to the confirm dialog.
        checkOpenLimitWithDetail(openCount, dialogTitle, actionName.toLowerCase(), actionName, handler, dialogParent);
    }

    public static void checkOpenLimitWithDetail(
        int openCount,
        final String dialogTitle,
        final String actionDetail,
        final String actionName,
        final Runnable handler,
        final DialogParent dialogParent
    ) {
        if (openCount > 99) {
            MessageDialog.showWarning(dialogTitle, OpenFilesTexts.openLimitError(99, actionDetail),
                                      OpenFilesTexts.limitExplanation(), false, dialogParent)
                         .show(OptionHandler.DUMMY);
            return;
        }

        final int softLimit = maxFilesSetting.getValue();

        // With the default of 3, opening 3 files runs the handler at once, while 5 files shows the
        // checkbox dialog and the handler runs only on confirmation.
        if (openCount <= softLimit) {
            handler.run();
        } else {
            new CheckboxDialog(dialogTitle, OpenFilesTexts.confirmOpenMessage(openCount, actionDetail),
                               OpenFilesTexts.openLimitWarning(softLimit, actionDetail), actionName, false, null,
                               dialogParent)
                .showAndRunOnConfirm(new RunnableAction(handler));
        }
    }
}
