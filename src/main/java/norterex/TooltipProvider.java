package norterex;

/**
 * Tooltip provider.
 */
public interface TooltipProvider<T> {
}
