package norterex;

/**
 * GMDOC MercurialTaskListener.
 */
public class MercurialTaskListener {
}
