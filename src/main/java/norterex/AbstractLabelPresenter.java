/*
 * Copies a text label for a graph panel's current row to the clipboard. Subclasses supply the text
 * through labelFor. performOn and isApplicableTo cast their argument to GraphPanelModel and
 * delegate to updateLabel and acceptsNode.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class AbstractLabelPresenter extends AbstractNodeFilter
{
	private final Display display;

	protected abstract String labelFor(LogEntry log);

	public AbstractLabelPresenter(String name, GraphPanelModel panel, Display display)
	{
		super(panel);
		this.display = display;
		this.setName(name);
	}

	@Override
	protected boolean acceptsNode(@NotNull GraphPanelModel panel)
	{
		// A panel without a current index is rejected, even when the inherited check passes.
		return super.acceptsNode(panel) && panel.getIndex() != null;
	}

	protected void updateLabel(@NotNull GraphPanelModel panel)
	{
		// acceptsNode has already required a non-null index, so this check only asserts that
		// precondition.
		LogEntry log = ((GraphRevision) Assertions.checkNotNull(panel.getIndex())).getLogEntry();
		DpiUtil.copyToClipboard(this.labelFor(log), this.display);
	}

	@Override
	protected void performOn(@NotNull Object panel)
	{
		updateLabel((GraphPanelModel) panel);
	}

	@Override
	protected boolean isApplicableTo(@NotNull Object panel)
	{
		return this.acceptsNode((GraphPanelModel) panel);
	}
}
