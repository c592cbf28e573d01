/*
 * Abstract Canvas that routes its type 9 events to the subclass's paintContent, while subclasses
 * also report a content width and handle refresh.
 */
package norterex;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public abstract class MarkerControl extends Canvas
{

	public abstract void refresh();

	public abstract int getContentWidth();

	protected abstract void paintContent(@NotNull Event event);

	protected MarkerControl(@NotNull Composite composite)
	{
		super(composite, 536870912);

		addListener(9, event ->
		{
			// Painting is skipped if the event's graphics context was already disposed.
			if (event.gc.isDisposed()) {
				return;
			}

			paintContent(event);
		});
	}

}
