/*
 * Progress messages kept as MessageFormat patterns with at most one {0} slot. They are offered as
 * shared constants, and format fills the slot with a path.
 */
package norterex;

import java.text.MessageFormat;

public class EventMessage {

    /**
     * Several constants share the same pattern text. equals is not overridden, so they stay
     * distinct by identity and can be told apart by reference comparison.
     */
    public static final EventMessage OPEN_DIRECTORY = new EventMessage("Opening directory {0}");
    public static final EventMessage SEND_PROPERTIES_FOR = new EventMessage("Sending properties for {0}");
    public static final EventMessage OPEN_FILE = new EventMessage("Opening file {0}");
    public static final EventMessage SEND_DIRECTORY_PROPERTIES = new EventMessage("Sending properties for {0}");
    public static final EventMessage ADD_DIRECTORY = new EventMessage("Adding directory {0}");
    public static final EventMessage DELETE_DIRECTORY = new EventMessage("Deleting directory {0}");
    public static final EventMessage DELETE_FILE = new EventMessage("Deleting file {0}");
    public static final EventMessage ADD_FILE = new EventMessage("Adding file {0}");
    public static final EventMessage SEND_DELTA = new EventMessage("Sending delta for {0}");
    /**
     * Has no placeholder, so format returns the text unchanged and ignores the argument.
     */
    public static final EventMessage REVISION_COMMITTED = new EventMessage("Revision committed");
    public static final EventMessage ENTRY_DELETED = new EventMessage("{0} deleted");
    public static final EventMessage ADD_DIRECTORY_ENTRY = new EventMessage("Adding directory {0}");
    public static final EventMessage OPEN_DIRECTORY_ENTRY = new EventMessage("Opening directory {0}");
    public static final EventMessage ADD_FILE_ENTRY = new EventMessage("Adding file {0}");
    public static final EventMessage OPEN_FILE_ENTRY = new EventMessage("Opening file {0}");
    public static final EventMessage CHANGE_PROPERTIES = new EventMessage("Changing properties of {0}");
    public static final EventMessage CHANGE_PROPERTIES_OF = new EventMessage("Changing properties of {0}");
    public static final EventMessage RECEIVE_DELTA = new EventMessage("Receiving delta for {0}");

    private final String pattern;

    protected EventMessage(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Returns the raw pattern with its placeholder, not a formatted message.
     */
    public String toString() {
        return this.pattern;
    }

    /**
     * Parses the pattern again on every call. For example, OPEN_FILE.format("a/b.txt") yields
     * "Opening file a/b.txt", and a null arg is rendered as the text null.
     */
    public String format(String arg) {
        MessageFormat format = new MessageFormat(this.pattern);
        return format.format(new Object[]{arg});
    }
}
