package norterex;

/**
 * GMDOC MessageTitle.
 */
public class MessageTitle {
}
