/*
 * Lists the target, or the base only when the target is null, followed by every child commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class PreferTargetMerger implements HistoryFilter {

	@Override
	public List merge(CommitHash base, CommitHash target, List children) {
		List items = new ArrayList();
		if (target != null)
			items.add(target);
		else if (base != null)
			items.add(base);
		items.addAll(children);
		return items;
	}
}
