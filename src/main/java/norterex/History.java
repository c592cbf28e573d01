package norterex;

/**
 * The entries of a history, such as earlier commit messages.
 */
public class History {
}
