package norterex;

/**
 * A fast forward prompt.
 */
public interface FastForwardPrompt {
}
