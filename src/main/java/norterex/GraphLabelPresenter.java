/*
 * Label presenter whose copied label is the text value of the log entry's revision.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

class GraphLabelPresenter extends AbstractLabelPresenter
{
	final LogPanel2 logController;

	GraphLabelPresenter(LogPanel2 logController, String title, GraphPanelModel panel, Display display)
	{
		super(title, panel, display);

		this.logController = logController;
	}

	@Override
	protected String labelFor(LogEntry entry)
	{
		TextSource2 row = entry.getRevision();
		return row.getValue();
	}
}
