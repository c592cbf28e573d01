package norterex;

/**
 * Tooltip helper.
 */
public class TooltipHelper {
}
