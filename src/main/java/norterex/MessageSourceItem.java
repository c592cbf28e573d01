package norterex;

/**
 * GMDOC MessageSourceItem.
 */
public abstract class MessageSourceItem {
}
