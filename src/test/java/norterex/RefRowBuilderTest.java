package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RefRowBuilderTest {

	/** A branch at the commit of its upstream is one label, the upstream's remote beside the branch; the upstream gets none of its own. */
	@Test
	void aBranchLevelWithItsUpstreamIsLabelledOnce() {
		BranchName main = BranchName.of("refs/heads/main");
		BranchName upstream = BranchName.of("refs/remotes/origin/main");
		TextSource2 commit = () -> "0123456789abcdef0123456789abcdef01234567";
		BranchTracking tracking = new BranchTracking(main);
		tracking.addUpstream(main, upstream);
		List rows = RefRowBuilder.buildRows(List.of(new BranchListItem(main, commit, true, false, false),
				new BranchListItem(upstream, commit, false, false, false)), tracking, null);
		assertEquals(1, rows.size());
		assertEquals("origin main", ((LabelInfo) rows.get(0)).getText() + " " + ((LabelInfo) rows.get(0)).getTrackedLabel());
	}
}
