/*
 * Builds a composite with a body area on top and a collapsible note below it, made of a styled
 * text and a clickable icon, with a dark-gray frame painted around the note. PaneLayout does the
 * positioning: it reads this object's fields and writes highlightBounds back for the paint
 * listener. The controller supplies the expanded state. Clicking the icon collapses the note, and
 * each registered date-change event requests a new layout.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

public class CollapsiblePane {
	final PaneController controller;
	private final Composite container;
	final Composite body;
	final Label toggleLabel;
	final StyledText contentText;
	Rectangle highlightBounds;

	public static @NotNull CollapsiblePane create(final @NotNull Composite parent,
												  final @NotNull String contentText,
												  final String expansionSettingKey,
												  final @NotNull Settings settings,
												  final @NotNull ListenerList dateChangeListenerList) {
		// The adapter reaches the pane only through holder[0], which is filled after the
		// constructor returns, so no setExpanded call may happen before then.
		final CollapsiblePane[] holder = new CollapsiblePane[1];
		PaneController controller = new PaneAdapter(settings, expansionSettingKey, holder,
				dateChangeListenerList);
		final CollapsiblePane result = new CollapsiblePane(parent, contentText, controller);

		holder[0] = result;
		return result;
	}

	public CollapsiblePane(final @NotNull Composite parent,
						   final @NotNull String contentText,
						   final @NotNull PaneController controller) {
		this.controller = controller;
		container = WidgetFactory.createOutlinedComposite(parent);
		ThemeHelper.setSkinClass("inherit", container);
		container.addPaintListener(event -> {
			// Nothing is drawn until PaneLayout has set highlightBounds during an expanded layout.
			if (highlightBounds == null) {
				return;
			}

			final GC gc = event.gc;
			final Color foreground = gc.getForeground();
			// Restoring the previous foreground in finally leaves the shared GC as it was for
			// later painting, even if drawing throws.
			try {
				gc.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
				gc.drawRectangle(highlightBounds);
			} finally {
				gc.setForeground(foreground);
			}
		});

		body = WidgetFactory.createOutlinedComposite(container);
		ThemeHelper.setSkinClass("inherit", body);

		container.setLayout(new PaneLayout(this));

		toggleLabel = new Label(container, SWT.NONE);
		toggleLabel.setImage(IconRegistry.getErrorSmallIcon());
		ThemeHelper.setSkinClass("inherit", toggleLabel);
		toggleLabel.setCursor(UiThread.getSystemCursor(SWT.CURSOR_HAND));
		toggleLabel.addListener(SWT.MouseUp, event -> {
			// The icon can only collapse the note; with PaneAdapter this stores the flag and
			// requests a relayout.
			controller.setExpanded(false);
		});

		this.contentText = TextControls.createStyledText(container, UiThread.getEventQueue().getSmallFont());
		ThemeHelper.setSkinClass("inherit", this.contentText);
		TextControls.applyMarkup(contentText, new MarkupParser(), this.contentText);

		// Each date-change notification only requests a new layout of the container.
		controller.register(dateState -> relayout());
	}

	public @NotNull Control getControl() {
		return container;
	}

	public @NotNull Composite getBody() {
		return body;
	}

	public void relayout() {
		container.requestLayout();
	}
}
