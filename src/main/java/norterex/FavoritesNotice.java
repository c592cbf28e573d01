/*
 * Notification that explains favorite repositories and offers remind-later and never-again
 * controls. Both remindLater and createListener schedule a reminder with argument 1. Every
 * scheduleReminder call clears BackgroundRefresher.favoritesNotice under the class lock, so the
 * next empty favoriteRepositories result creates a new notice.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class FavoritesNotice extends Notification {
    FavoritesNotice(String id, String title, String message, Severity2 severity, NotificationGroup group, boolean enabled, ItemObserver observer) {
        super(id, title, message, severity, group, enabled, observer);
    }

    @Override
    public void render(@NotNull TextAttributes result) {
        if (result == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            result.setLinkData("Git repositories marked as 'favorites' will be refreshed and fetched automatically in the background.");
            // Each paragraph is followed by two newlines before the controls are rendered.
            result.ensureTrailingNewlines(2);
            result.setLinkData("To mark a repository as 'favorite', right-click on it in the 'Repositories' view and select 'Mark as Favorite'.");
            result.ensureTrailingNewlines(2);
            this.renderRemindLater(result);
            this.renderSeparator(result);
            this.renderNeverAgain(result);
        }
    }

    @Override
    protected void remindLater() {
        this.scheduleReminder(1);
    }

    @Override
    public void createListener() {
        this.scheduleReminder(1);
    }

    @Override
    public void scheduleReminder(int days) {
        super.scheduleReminder(days);
        synchronized(BackgroundRefresher.class) {
            BackgroundRefresher.favoritesNotice = null;
        }
    }
}
