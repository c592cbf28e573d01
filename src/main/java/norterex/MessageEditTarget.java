package norterex;

/**
 * The commit whose message is edited.
 */
public class MessageEditTarget {
}
