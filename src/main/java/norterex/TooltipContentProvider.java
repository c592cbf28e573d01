package norterex;

/**
 * Tooltip content provider.
 */
public interface TooltipContentProvider {
}
