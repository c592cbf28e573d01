package norterex;

/**
 * An action menu builder, as used by HostingCommentProvider.
 */
public class ActionMenuBuilder {
}
