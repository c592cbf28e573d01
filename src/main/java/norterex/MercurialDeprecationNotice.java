package norterex;

/**
 * GMDOC MercurialDeprecationNotice.
 */
public class MercurialDeprecationNotice {
}
