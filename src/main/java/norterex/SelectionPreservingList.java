package norterex;

import org.eclipse.swt.widgets.Composite;

/**
 * The graph table of the log, ref tree and blame views; the table keeps its selection when its
 * items are replaced.
 */
public class SelectionPreservingList extends GraphPanel {

	public SelectionPreservingList(Composite composite, CellRenderer rowRenderer) {
		super(composite, rowRenderer);
	}
}
