package norterex;

/**
 * GMDOC IgnoreStatusText.
 */
public class IgnoreStatusText {
}
