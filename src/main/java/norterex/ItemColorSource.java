package norterex;

/**
 * GMDOC ItemColorSource.
 */
public class ItemColorSource {
}
