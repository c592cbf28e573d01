package norterex;

/**
 * Tooltip support.
 */
public class TooltipSupport {
}
