/*
 * Tabbed review panel whose main and review tabs get dock layouts from buildLayout, differing only
 * in the review flag, while the compact flag fixed at construction shapes both. The tree nests the
 * graph column with its details groups inside a summary layout with the changes item, optionally
 * beside a navigation column. applyLayout makes the graph item visible before the base class
 * applies any layout.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class GraphLayoutPanel2 extends MainReviewTabs
{
	private final boolean compact;

	public GraphLayoutPanel2(final boolean compact,final @NotNull Composite parent,final @NotNull MainReviewSettings settings)
	{
		super(parent,settings);
		this.compact=compact;
	}

	
	@Override
	protected DockLayout createMainContent()
	{
		return buildLayout(compact,false);
	}


	@Override
	protected DockLayout createReviewContent()
	{
		return buildLayout(compact,true);
	}

	@Override
	protected void applyLayout(DockLayout layout)
	{
		// Both buildLayout paths add a "graph" item, so findItem finds one in every layout built
		// here.
		LayoutParser.findItem("graph",layout).setVisible(true);
		super.applyLayout(layout);
	};
	

	@NotNull
	private static DockLayout buildLayout(final boolean compact,boolean review)
	{
		DockLayout graphContent=new DockLayout();

		// Review mode passes 1 instead of 4 as the graph's third argument and 4 instead of 2 for
		// changes; compact mode puts branches above the graph and drops the message, comments and
		// the repositories/branches navigation column.
		if (compact)
		{
			graphContent.addItem("branches",1,1,true);
		}
		graphContent.addItem("graph",4,review ? 1 : 4,true);
		{
			LayoutGroup infoGroup=new LayoutGroup();
			infoGroup.addItem("details",2,1,true);
			if (!compact)
				infoGroup.addItem("message",2,1,false);
			infoGroup.addItem("output",1,1,false);

			LayoutGroup filesGroup=new LayoutGroup();
			filesGroup.addItem("files",2,2,true);
			if (!compact)
				filesGroup.addItem("comments",2,1,true);

			DockLayout detailsLayout=new DockLayout();
			detailsLayout.addChild(infoGroup);
			detailsLayout.addChild(filesGroup);

			graphContent.addChild(detailsLayout);
		}

		DockLayout summaryLayout=LayoutParser.newLayout();
		summaryLayout.addChild(graphContent);

		summaryLayout.addItem("changes",4,review ? 4 : 2,true);
		
		DockLayout historyContent=LayoutParser.newLayout();
		if (!compact)
		{
			DockLayout navigationLayout=new DockLayout();
			navigationLayout.addItem("repositories",1,1,true);
			navigationLayout.addItem("branches",1,1,true);
			historyContent.addChild(navigationLayout);
		}
		historyContent.addChild(summaryLayout);

		DockLayout mainLayout=new DockLayout();
		mainLayout.addChild(historyContent);
		return mainLayout;
	}
}
