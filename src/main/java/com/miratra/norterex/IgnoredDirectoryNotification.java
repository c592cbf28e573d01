/*
 * Informational notice posted the first time an ignored directory is left out of file monitoring.
 * render explains the exclusion using the directory's repository-relative path and its full file
 * path. It names the system property key that turns the behaviour off, and offers remind-later and
 * never-again choices.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ItemObserver;
import norterex.Notification;
import norterex.NotificationGroup;
import norterex.Severity2;
import norterex.TextAttributes;
import norterex.UnixPath;

class IgnoredDirectoryNotification extends Notification {
    final Path path;
    final IgnoredDirectoryMatcher matcher;
    final UnixPath directory;

    IgnoredDirectoryNotification(IgnoredDirectoryMatcher matcher, String category, String group, String text, Severity2 severity, NotificationGroup notificationGroup, boolean dismissable, ItemObserver observer, UnixPath file, Path dir) {
        super(category, group, text, severity, notificationGroup, dismissable, observer);
        this.matcher = matcher;
        // directory is the path relative to the repository root, while path is the directory
        // exactly as the matcher received it.
        this.directory = file;
        this.path = dir;
    }

    @Override
    public void render(@NotNull TextAttributes attributes) {
        StringBuilder sb = new StringBuilder();
        // The key is taken from ExcludeIgnoredDirectoriesProp, so the text names the same property
        // that IgnoredDirectoryFilterFactory reads.
        sb.append("Directory '")
                .append(directory.withoutLeadingSlash())
                .append("' (")
                .append(path.toFile())
                .append(") has been excluded from file monitoring because it's listed in some .gitignore file.")
                .append("\n\n")
                .append("Usually this does not cause any problems but improves Refreshing performance and reduces required inotify handles.")
                .append("\n\n")
                .append("Sometimes ignored directories are containing tracked files in which case changes to these files might " +
                        "not show up automatically. If this is the case for you, you may disable this optimization by setting system " +
                        "property '")
                .append(ExcludeIgnoredDirectoriesProp.KEY)
                .append("=false'.");

        attributes.setLinkData(sb.toString());
        attributes.ensureTrailingNewlines(2);
        renderRemindLater(attributes);
        renderSeparator(attributes);
        renderNeverAgain(attributes);
    }

    @Override
    protected void remindLater() {
        // Both the remind-later choice and createListener end here, scheduling a reminder with an
        // argument of 1.
        scheduleReminder(1);
    }

    @Override
    public void createListener() {
        remindLater();
    }
}
