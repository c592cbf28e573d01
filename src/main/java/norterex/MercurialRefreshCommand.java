package norterex;

/**
 * GMDOC MercurialRefreshCommand.
 */
public class MercurialRefreshCommand {
}
