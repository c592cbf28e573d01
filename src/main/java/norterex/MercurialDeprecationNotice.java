package norterex;

/**
 * Tells the user that the support for Mercurial is deprecated.
 */
public class MercurialDeprecationNotice {
}
