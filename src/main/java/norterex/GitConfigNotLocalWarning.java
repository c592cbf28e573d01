/*
 * Notification created by RefreshPerformanceChecker for the Git home directory it found. render
 * writes three parts: a paragraph with the path and a "may slow refreshes" message, a paragraph
 * advising HOME or the 'executable.home' property, and the remind-later and never-again controls.
 * Plain-text words are mixed into link data for emphasis. Both remindLater and createListener
 * schedule a reminder with the value 1.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Issues an warning if the .gitconfig file will be searched on a non-local disk.
 */
class GitConfigNotLocalWarning extends Notification {

    final File configFile;
    final RefreshPerformanceChecker checker;

    GitConfigNotLocalWarning(RefreshPerformanceChecker checker, String category, String title, String subject, Severity2 severity, NotificationGroup notificationGroup, boolean securityEnabled, ItemObserver store, File directory) {
        super(category, title, subject, severity, notificationGroup, securityEnabled, store);
        this.checker = checker;
        // configFile holds whatever file is passed as directory, which is the home directory
        // chosen in RefreshPerformanceChecker.checkGitHome.
        this.configFile = directory;
    }

    @Override
    public void render(@NotNull TextAttributes attributes) {
        attributes.setLinkData("Your .gitconfig file is located at ");
        // The path goes through the checker's appendPath, so it is converted by the same path
        // prefix map as in the other refresh warnings.
        RefreshPerformanceChecker.appendPath(configFile, attributes);
        attributes.setLinkData(" which is not stored on local disk. This ");
        attributes.setText("may");
        attributes.setLinkData(" result in refresh performance problems.");

        // Two trailing newlines end the first paragraph before the advice text starts.
        attributes.ensureTrailingNewlines(2);
        attributes.setLinkData("It's recommended to change the config file location to a local directory, either by setting environment variable HOME or -- if not possible -- by specifying a local home-directory using system property 'executable.home' (to be configured in the Preferences).");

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
