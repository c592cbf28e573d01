package norterex;

/**
 * An action monitor, as passed to AddCommentAction5 and HostingCommentProvider.
 */
public interface ActionMonitor {
}
