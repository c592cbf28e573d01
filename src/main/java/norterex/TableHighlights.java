/*
 * A non-empty set installs an ExcludedLastComparator and colors its members with the auxiliary
 * foreground; a null or empty set removes both the comparator and the cell colors.
 */
package norterex;

import java.util.Comparator;
import java.util.Set;

public class TableHighlights {
	private static final ColorSpec auxiliaryForeground = new ColorSpec("table.auxiliary.foregroundDark");

	public static void highlight(final AcceleratorTable table, final Set set) {
		if (set == null || set.isEmpty()) {
			table.setComparator((Comparator)null);
			table.setCellHandler((CellColorProvider) null);
		} else {
			table.setComparator(new ExcludedLastComparator(set));
			table.setCellHandler(o -> set.contains(o) ? auxiliaryForeground : null);
		}
	}
}
