package norterex;

/**
 * Ref details item.
 */
public class RefDetailsItem {
}
