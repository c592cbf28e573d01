package norterex;

/**
 * Start commit provider.
 */
public interface StartCommitProvider {
}
