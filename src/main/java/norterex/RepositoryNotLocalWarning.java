/*
 * Notification created by RefreshPerformanceChecker for the first repository directory that meets
 * its not-local condition. render names that directory and adds the remind-later and never-again
 * controls. Both remindLater and createListener schedule a reminder with the value 1.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Issues an warning if any project is not stored locally.
 */
class RepositoryNotLocalWarning extends Notification {

    /**
     * repository holds the directory passed in, and is printed through the checker's appendPath.
     */
    final File repository;
    final RefreshPerformanceChecker checker;

    RepositoryNotLocalWarning(RefreshPerformanceChecker checker, String category, String title, String subject, Severity2 severity, NotificationGroup notificationGroup, boolean toggle, ItemObserver store, File directory) {
        super(category, title, subject, severity, notificationGroup, toggle, store);
        this.checker = checker;
        this.repository = directory;
    }

    /**
     * Alternates link data with plain text to emphasise single words; ensureTrailingNewlines(2) appears
     * between paragraphs.
     */
    @Override
    public void render(@NotNull TextAttributes attributes) {
        attributes.setLinkData("At least one of your repositories (");
        // The path goes between the parentheses of the first sentence, converted by the path
        // prefix map.
        RefreshPerformanceChecker.appendPath(repository, attributes);
        attributes.setLinkData(") is not located on a local disk. This ");
        attributes.setText("usually");
        attributes.setLinkData(" results in refresh performance problems.");

        attributes.ensureTrailingNewlines(2);
        attributes.setLinkData("It's ");
        attributes.setText("strongly");
        attributes.setLinkData(" recommended to move all your repositories to a local disk.");

        attributes.ensureTrailingNewlines(2);
        // The reminder controls follow the two text paragraphs, split by a separator.
        renderRemindLater(attributes);
        renderSeparator(attributes);
        renderNeverAgain(attributes);
    }

    @Override
    protected void remindLater() {
        // The reminder uses the same value, 1, as the other refresh-performance warnings.
        scheduleReminder(1);
    }

    @Override
    public void createListener() {
        // Creating the listener schedules the same reminder that remind later does.
        remindLater();
    }
}
