package norterex;

/**
 * GMDOC IconProvider.
 */
public class IconProvider {
}
