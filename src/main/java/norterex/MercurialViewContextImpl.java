package norterex;

/**
 * GMDOC MercurialViewContextImpl.
 */
public class MercurialViewContextImpl {
}
