package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The detail panels that head the views of one window. While the layout mode is on (the views
 * stand side by side), every panel of the group gets the height of the tallest, so the views
 * below them start on one line; otherwise each panel takes its own height.
 */
public class PanelGroup {
	private final LayoutMode layoutMode;
	private final List<DetailPanel> panels = new ArrayList<>();

	public PanelGroup(@NotNull LayoutMode layoutMode) {
		this.layoutMode = layoutMode;
	}

	void add(@NotNull DetailPanel panel) {
		panels.add(panel);
	}

	public void layoutPanels() {
		final List<Control> controls = new ArrayList<>();
		for (DetailPanel panel : panels) {
			final Control control = panel.getControl();
			if (control != null && !control.isDisposed()) {
				controls.add(control);
			}
		}

		int height = 0;
		if (layoutMode.isHorizontalLayout()) {
			for (Control control : controls) {
				Layouts.storePreferredSize(control, null);
				height = Math.max(height, control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y);
			}
		}

		for (Control control : controls) {
			if (height > 0) {
				final Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
				Layouts.storePreferredSize(control, new Point(size.x, height));
			} else {
				Layouts.storePreferredSize(control, null);
			}
			control.getParent().layout(true, true);
		}
	}
}
