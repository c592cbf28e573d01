package norterex;

/**
 * Something that has a message for the user.
 */
public interface MessageSource {
}
