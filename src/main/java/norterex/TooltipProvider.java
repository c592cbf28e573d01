package norterex;

/**
 * Supplies the tooltip content of a cell of a tree table.
 */
public interface TooltipProvider<T> {

	Drawable getTooltipValue(T node, NodeCommand column);

	void fillTooltip(T node, NodeCommand column, TextAttributes style);

	void showTooltip(T node, TextAttributes style);
}

