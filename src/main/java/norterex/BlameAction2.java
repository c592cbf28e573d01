package norterex;

/**
 * A blame action, as used by ContextBinder.
 */
public class BlameAction2 {
}
