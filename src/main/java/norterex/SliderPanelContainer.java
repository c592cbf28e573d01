/*
 * Composite holding a PaneContainer's content and slider; toString shows the owner's contentWidth
 * and contentHeight, for example "0+20".
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class SliderPanelContainer extends Composite
{

	final PaneContainer owner;

	SliderPanelContainer(PaneContainer container, Composite composite, int options)
	{
		super(composite, options);
		owner = container;
	}

	@Override
	public String toString()
	{
		return owner.contentWidth + "+" + owner.contentHeight;
	}

}
