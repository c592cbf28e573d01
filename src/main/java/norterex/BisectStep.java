/*
 * A GraphStep for bisecting: describe copies each row's bisect mark from BisectMarks into its
 * details and always returns "bisecting", while decorate changes nothing.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class BisectStep implements GraphStep {

	private final BisectMarks vcs;

	public BisectStep(@NotNull BisectMarks vcs) {
		this.vcs = vcs;
	}

	@Override
	public String describe(List rows) {
		for(LogCommitRow row : (List<LogCommitRow>) rows) {
			TextSource2 commitId = row.getCommitId();
			if(commitId != null) {
				row.setDetails(this.vcs.getMark(commitId));
			}
		}

		return "bisecting";
	}

	@Override
	public void decorate(LogCommitRow row) {
	}
}
