package norterex;

/**
 * GMDOC MercurialSelectionListener.
 */
public class MercurialSelectionListener {
}
