/*
 * Shows a notification that a Git command may have crashed, with a Delete link that removes the
 * given file when clicked.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class CrashedCommandDialog
        extends Notification {

    final MainController owner;
    final File file;

    CrashedCommandDialog(MainController owner, String line1, String line2, String line3,
                         Severity2 severity, NotificationGroup group, boolean dismissible,
                         ItemObserver listener, File file) {
        super(line1, line2, line3, severity, group, dismissible, listener);
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void render(@NotNull TextAttributes renderer) {
        renderer.setLinkData("This could indicate a problem with a crashed Git command recently.");
        renderer.ensureTrailingNewlines(2);
        renderer.appendLink("Delete", "delete");
    }

    @Override
    public void handleResponse(@NotNull String response) {
        // "delete" matches the response value given to the link in render; any other response is
        // ignored.
        if (response.equals("delete")) {
            if (file.delete()) {
                // Only a successful delete changes the notification; if File.delete returns false
                // it stays selectable, so the user can click again.
                setSelectable(false);
            }
        }
    }

}
