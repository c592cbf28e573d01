/*
 * Colors ref items with their branch's color, taken from the log graph's unwrapped color scheme.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

class OriginColorProvider implements TreeItemColorProvider
{
	final GitLogGraph colorSource;
	final LogView2 owner;

	OriginColorProvider(LogView2 owner, GitLogGraph colorSource)
	{
		this.owner = owner;
		this.colorSource = colorSource;
	}

	@Override
	@Nullable
	public Color getColor(TreeItem2 item)
	{
		if (!(item instanceof RefItem))
		{
			return null;
		}
		else
		{
			CommitGraphColorScheme scheme = ColorProviderWrapper.unwrap(this.colorSource.getColorProvider());
			// Only a GraphLaneLayout supplies branch colors; any other scheme yields null, just as
			// non-ref items do above.
			if (!(scheme instanceof GraphLaneLayout))
			{
				return null;
			}
			else
			{
				BranchName branch = ((RefItem) item).getBranch();
				GraphLaneLayout layout = (GraphLaneLayout) scheme;
				return layout.getColorFor(branch);
			}
		}
	}
}
