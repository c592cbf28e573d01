package norterex;

/**
 * Tooltip controller.
 */
public class TooltipController {
}
