/*
 * Holds a list of commits and orders them into graph nodes when load is called; createEmpty builds
 * and loads a model with no commits and Integer.MAX_VALUE as its limit.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HistoryModel extends AbstractGraph {

	private final List commits;
	private final long limit2;

	public static HistoryModel createEmpty() {
		HistoryModel model = new HistoryModel(Collections.emptyList(), Collections.emptySet(), Integer.MAX_VALUE, true,
				false, true);
		model.load(Positions.create(), ConnectorSettings.fromProperties(), false);
		return model;
	}

	protected HistoryModel(List commits, Set keys, int history, boolean mergesToParentsOnly, boolean isPreLoaded,
			boolean dimMergedCommits) {
		super(keys, mergesToParentsOnly, isPreLoaded, dimMergedCommits, commits.size());
		this.commits = commits;
		// The int history value is widened to long here.
		this.limit2 = history;
	}

	public void load(Positions positions, ConnectorSettings connSettings, boolean invokeMethod) {
		if (invokeMethod) {
			// The thread check runs only when the caller asks for it; createEmpty passes false.
			UiThread.checkSwtThread();
		}

		// Works on a copy so indexing and sorting leave the stored commit list untouched; the
		// sorted result replaces the nodes.
		ArrayList list = new ArrayList<>(this.commits);
		assignIndexes(list, true);
		checkOrder(list);

		setNodes(ListOrdering.sortByGraph(list, positions, connSettings, Collections.emptySet()));
	}

	public long getLimit2() {
		return limit2;
	}
}
