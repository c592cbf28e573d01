package norterex;

/**
 * Tooltip handler.
 */
public class TooltipHandler {
}
