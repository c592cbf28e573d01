/*
 * Notification created by RefreshPerformanceChecker for the first repository directory that
 * FileSystemUtils.isSymlink reports. render names that directory, advises opening repositories by
 * their true path, and adds the remind-later and never-again controls. Both remindLater and
 * createListener schedule a reminder with the value 1.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Issues an warning if any project is accidentally located at a symbolic link.
 */
class RepositorySymlinkWarning extends Notification {

    final File repository;
    final RefreshPerformanceChecker checker;

    RepositorySymlinkWarning(RefreshPerformanceChecker checker, String category, String title, String subject, Severity2 severity, NotificationGroup notificationGroup, boolean securityEnabled, ItemObserver store, File repository) {
        super(category, title, subject, severity, notificationGroup, securityEnabled, store);
        this.checker = checker;
        this.repository = repository;
    }

    @Override
    public void render(@NotNull TextAttributes attributes) {
        attributes.setLinkData("At least one of your repositories (");
        // The path goes between the parentheses of the first sentence, converted by the checker's
        // appendPath.
        RefreshPerformanceChecker.appendPath(repository, attributes);
        attributes.setLinkData(") is located on a symlink. This ");
        attributes.setText("usually");
        attributes.setLinkData(" results in refresh performance problems.");

        attributes.ensureTrailingNewlines(2);
        attributes.setLinkData("It's ");
        attributes.setText("strongly");
        attributes.setLinkData(" recommended to open repositories by their true path.");

        attributes.ensureTrailingNewlines(2);
        // The reminder controls follow the two text paragraphs, split by a separator.
        renderRemindLater(attributes);
        renderSeparator(attributes);
        renderNeverAgain(attributes);
    }

    @Override
    protected void remindLater() {
        scheduleReminder(1);
    }

    @Override
    public void createListener() {
        // Creating the listener schedules the same reminder that remind later does.
        remindLater();
    }
}
