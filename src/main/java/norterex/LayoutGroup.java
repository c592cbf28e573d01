package norterex;

/**
 * GMDOC LayoutGroup.
 */
public class LayoutGroup {
}
