package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message being written, the message offered when none is written (e.g. a merge
 * message), and the messages used before, newest first.
 */
public class CommitMessageHistory {
    /**
     * How many former messages are kept.
     */
    private static final int MAX_HISTORY = 20;

    @NotNull
    private final MessageHistoryStorage storage;
    private final List<String> history = new ArrayList<>();
    @Nullable
    private String message;
    @Nullable
    private String defaultMessage;

    public CommitMessageHistory(@NotNull MessageHistoryStorage storage) {
        this.storage = storage;
    }

    /**
     * The label of a message in a list: its first non-blank line, trimmed; empty for a blank
     * message.
     */
    @NotNull
    public static String cleanMessage(@NotNull String message) {
        for (String line : message.split("\r\n|\r|\n")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                return trimmed;
            }
        }
        return "";
    }

    /**
     * The message being written, or the default message while none is.
     */
    @Nullable
    public synchronized String getMessage() {
        return message != null ? message : defaultMessage;
    }

    public synchronized void setMessage(@Nullable String message) {
        this.message = message;
    }

    public synchronized void setDefaultMessage(@Nullable String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    /**
     * Puts the message, if it is not blank, at the top of the history and starts a new, empty
     * message.
     */
    public synchronized void resetMessage(@Nullable String usedMessage) {
        if (usedMessage != null && !usedMessage.trim().isEmpty()) {
            history.remove(usedMessage);
            history.add(0, usedMessage);
            while (history.size() > MAX_HISTORY) {
                history.remove(history.size() - 1);
            }
        }
        message = null;
    }

    /**
     * The former messages, newest first.
     */
    @NotNull
    public synchronized List<String> getHistory() {
        return Collections.unmodifiableList(new ArrayList<>(history));
    }
}
