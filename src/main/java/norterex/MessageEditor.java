package norterex;

/**
 * The editor of a commit message together with the sources it can take messages from.
 */
public abstract class MessageEditor {
}
