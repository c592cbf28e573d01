/*
 * Notification that offers to make the Log window the main window. render writes two paragraphs of
 * explanation, then three choices split by separators: a configure link, remind-later and
 * never-again. handleResponse treats the "configure" response itself by turning the
 * log-main-window setting on; every other response goes to the base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogMainWindowHint extends Notification {
    final AppContext3 context;

    LogMainWindowHint(final String id, final String category, final String subject, final Severity2 severity, final NotificationGroup replaces, final boolean closable, final ItemObserver opener, final AppContext3 context) {
        super(id, category, subject, severity, replaces, closable, opener);
        this.context = context;
    }

    @Override
    public void render(@NotNull final TextAttributes writer) {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        writer.setLinkData("The Log window provides all working tree functionality.");
        writer.ensureTrailingNewlines(2);
        writer.setLinkData("You can configure to use the Log window as main window, if you prefer. ");
        writer.setLinkData("This configuration can also be changed in the Preferences, section ");
        writer.appendBold("User Interface");
        writer.setLinkData(" later.");
        writer.ensureTrailingNewlines(2);
        // The "configure" key here must match the string that handleResponse tests.
        this.renderOption("Set Log window as main window", "configure", writer);
        this.renderSeparator(writer);
        this.renderRemindLater(writer);
        this.renderSeparator(writer);
        this.renderNeverAgain(writer);
    }

    @Override
    public void handleResponse(@NotNull final String response) {
        if (response == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (response.equals("configure")) {
            this.context.getRefSettings().setLogMainWindow(true);
            this.setSelectable(true);
        } else {
            // Remind-later and never-again responses, and any unknown response, are left to the
            // base notification.
            super.handleResponse(response);
        }
    }

    @Override
    protected void remindLater() {
        this.scheduleReminder(7);
    }

    @Override
    public void createListener() {
        this.setSelectable(true);
    }
}
