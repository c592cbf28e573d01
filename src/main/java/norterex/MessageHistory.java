package norterex;

/**
 * The commit messages used before, to choose from.
 */
public class MessageHistory {
}
