/*
 * Delegating action whose weight is 1 while the FocusTracker's focused view id is in graphNames
 * and -1 otherwise; all other behaviour comes from the wrapped action.
 */
package norterex;

import java.util.Set;

class GraphViewFilter extends DelegatingAction
{
	final ContextBinder owner; 
	private final Set graphNames=CollectionUtils.setOf("graph",new String[] {
		"branches",
		"comments",
		"details"
		});
	final FocusTracker viewSource;
	
	GraphViewFilter(ContextBinder owner,UiAction delegate,FocusTracker viewSource)
	{
		super(delegate);
		this.owner=owner;
		this.viewSource=viewSource;
	}
	
	@Override
	public int getWeight()
	{
		final String s=viewSource.getFocusedId();
		if (graphNames.contains(s))
			return 1;
		return -1;
	}
}
