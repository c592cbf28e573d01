/*
 * Warning notification that UpdateChecker.notifyUpdateBlocked posts for outcomes without special
 * handling. Its body is just the problem text, while the version string is passed as the
 * notification text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FetchProblemNotification extends Notification {
    final String problem;
    final UpdateChecker updateChecker;

    FetchProblemNotification(UpdateChecker updateChecker, String category, String subject, String text, Severity2 severity,
                             NotificationGroup group, boolean selectable, ItemObserver store, String problem) {
        super(category, subject, text, severity, group, selectable, store);
        this.updateChecker = updateChecker;
        this.problem = problem;
    }

    @Override
    public void render(@NotNull TextAttributes s) {
        s.setLinkData(problem);
    }
}
