package norterex;

/**
 * GMDOC ItemChooser.
 */
public class ItemChooser {
}
