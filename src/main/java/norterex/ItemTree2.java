package norterex;

/**
 * GMDOC ItemTree2.
 */
public abstract class ItemTree2 {
}
