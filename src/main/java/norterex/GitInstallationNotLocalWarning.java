/*
 * Notification created by RefreshPerformanceChecker for the Git system configuration file. render
 * states where the Git installation sits and that this may slow refreshes, advises a Git
 * installation on a local disk, and then adds the remind-later and never-again controls. Both
 * remindLater and createListener schedule a reminder with the value 1.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Issues an warning if the system configuration file of the Git installation is not on a local disk.
 */
class GitInstallationNotLocalWarning extends Notification {

    final File systemConfigFile;
    final RefreshPerformanceChecker checker;

    GitInstallationNotLocalWarning(RefreshPerformanceChecker checker, String category, String title, String subject, Severity2 severity, NotificationGroup notificationGroup, boolean securityEnabled, ItemObserver store, File directory) {
        super(category, title, subject, severity, notificationGroup, securityEnabled, store);
        this.checker = checker;
        this.systemConfigFile = directory;
    }

    @Override
    public void render(@NotNull TextAttributes attributes) {
        attributes.setLinkData("Your Git installation is located at ");
        // The path printed is the system configuration file from
        // RefreshPerformanceChecker.checkGitConfig, converted by the checker's appendPath.
        RefreshPerformanceChecker.appendPath(systemConfigFile, attributes);
        attributes.setLinkData(" which is not stored on a local disk. This ");
        attributes.setText("may");
        attributes.setLinkData(" result in refresh performance problems.");

        attributes.ensureTrailingNewlines(2);
        attributes.setLinkData("It's recommend to use a Git installation which is located on a local disk.");

        attributes.ensureTrailingNewlines(2);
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
