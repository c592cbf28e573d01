/*
 * Lists the base, then the target, then every child. A null base or target is skipped, and
 * duplicates are kept.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class KeepBothMerger implements HistoryFilter {

	@Override
	public List merge(CommitHash base, CommitHash target, List children) {
		List items = new ArrayList();
		if (base != null)
			items.add(base);
		if (target != null)
			items.add(target);
		items.addAll(children);
		return items;
	}
}
