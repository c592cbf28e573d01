package norterex;

/**
 * Refreshes a Mercurial repository view when its files change.
 */
public class MercurialRefreshCommand {
}
