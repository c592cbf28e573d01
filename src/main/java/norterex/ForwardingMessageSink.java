/*
 * Receives the pieces that a UrlSplitter cuts from a truncated commit message and writes them into
 * one TextAttributes output. JournalPanel.listRefs creates one of these for each row it fills.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingMessageSink implements UrlSplitSink {
    final TextAttributes output;
    final JournalPanel journal;

    ForwardingMessageSink(JournalPanel journalPanel, TextAttributes output) {
        this.journal = journalPanel;
        this.output = output;
    }

    @Override
    public void onText(@NotNull String s) {
        if (s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Plain text segments go through setLinkData.
        this.output.setLinkData(s);
    }

    @Override
    public void onLink(@NotNull String s, @NotNull String s1) {
        if (s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (s1 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Link segments pass both strings on to appendLink unchanged; a null in either throws
        // before anything is appended.
        this.output.appendLink(s, s1);
    }
}
