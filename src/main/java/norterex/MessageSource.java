package norterex;

/**
 * Something that has a message for the user.
 */
public interface MessageSource {
    /**
     * The text to show to the user.
     */
    String message();
}
