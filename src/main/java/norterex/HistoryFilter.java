/*
 * Strategy that combines base, target and child commits into one list.
 */
package norterex;

import java.util.List;

public interface HistoryFilter {
	HistoryFilter preferTarget = new PreferTargetMerger();
	HistoryFilter keepBoth     = new KeepBothMerger();

	List merge(CommitHash base, CommitHash target, List children);
}
