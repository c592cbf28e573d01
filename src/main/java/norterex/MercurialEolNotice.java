/*
 * Notification telling the user that Mercurial support is ending. render writes the message
 * paragraphs, optionally a sentence about earlier versions, and then the remind-later, separator
 * and never-again controls. A remind-later request schedules the next reminder with the value 90.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MercurialEolNotice extends Notification {
    final MercurialRepositoryView owner;
    final boolean showPriorVersions;

    MercurialEolNotice(MercurialRepositoryView owner, String category, String caption, String kind, Severity2 severity, NotificationGroup group, boolean transient_, ItemObserver observer, boolean showPriorVersions) {
        super(category, caption, kind, severity, group, transient_, observer);
        this.owner = owner;
        this.showPriorVersions = showPriorVersions;
    }

    @Override
    public void render(@NotNull TextAttributes attr) {
        attr.setLinkData("We want to inform you about the upcoming end-of-life of " + AppLocations.getSecondaryPath() + "'s Mercurial integration. We decided to no longer support it due to little demand.");

        attr.ensureTrailingNewlines(1);
        attr.setLinkData(AppLocations.getSecondaryPath() + " versions released after the end of 2019 will not work with Mercurial repositories anymore.");
        // The extra sentence is appended to the same paragraph, before the next newline, and only
        // when showPriorVersions is set.
        if (showPriorVersions)
            attr.setLinkData(" However, you will be able to continue using " + AppLocations.getSecondaryPath() + " versions released before end of 2019.");

        attr.ensureTrailingNewlines(1);
        attr.setLinkData("We suggest that you migrate your repositories to Git.");
        // Two trailing newlines separate the text from the controls rendered below.
        attr.ensureTrailingNewlines(2);

        renderRemindLater(attr);
        renderSeparator(attr);
        renderNeverAgain(attr);
    }

    @Override
    protected void remindLater() {
        scheduleReminder(90);
    }
}
