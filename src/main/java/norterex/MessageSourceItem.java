package norterex;

/**
 * An item of the commit message menu that provides a message, e.g. from an issue.
 */
public abstract class MessageSourceItem {
}
