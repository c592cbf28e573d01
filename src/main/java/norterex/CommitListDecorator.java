package norterex;

/**
 * A commit list decorator.
 */
public class CommitListDecorator {
}
