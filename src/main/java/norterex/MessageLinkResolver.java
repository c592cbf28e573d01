package norterex;

/**
 * Resolves the links in a commit message, e.g. to issues.
 */
public class MessageLinkResolver {
}
