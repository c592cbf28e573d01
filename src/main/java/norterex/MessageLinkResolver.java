package norterex;

/**
 * GMDOC MessageLinkResolver.
 */
public class MessageLinkResolver {
}
