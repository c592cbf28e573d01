package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Lays the controls of a composite out one below the other, each filling the width or the
 * remaining space as its layout data says, e.g. a view above its status and progress bars.
 */
public final class LayoutBuilder {

	@NotNull
	private final GridLayout layout;

	/**
	 * Gives the composite a layout of one column without spacing between the rows.
	 */
	@NotNull
	public static LayoutBuilder create(@NotNull Composite composite) {
		final GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		return new LayoutBuilder(layout);
	}

	private LayoutBuilder(@NotNull GridLayout layout) {
		this.layout = layout;
	}

	public void withoutMargins() {
		layout.marginWidth = 0;
		layout.marginHeight = 0;
	}

	/**
	 * Puts the default spacing of SWT between the rows.
	 */
	public void withSpacing() {
		layout.verticalSpacing = new GridLayout().verticalSpacing;
	}

	/**
	 * Layout data of a control that takes all space left.
	 */
	@NotNull
	public GridData fillBoth() {
		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}

	/**
	 * Layout data of a control that takes the full width and its own height.
	 */
	@NotNull
	public GridData fillHorizontal() {
		return new GridData(SWT.FILL, SWT.CENTER, true, false);
	}

	/**
	 * Like {@link #fillHorizontal()}, with the control kept at the bottom of its row.
	 */
	@NotNull
	public GridData fillHorizontalBottom() {
		return new GridData(SWT.FILL, SWT.END, true, false);
	}

	/**
	 * Adds the control as the next row, indented by {@code indent} pixels: the rows follow the
	 * order of the add calls, whatever order the controls were made in.
	 */
	public void add(@NotNull Control control, @NotNull GridData data, int indent) {
		data.horizontalIndent = indent;
		control.setLayoutData(data);
		control.moveBelow(null);
	}

	/**
	 * Adds the control as the next row, indented by {@code indent} pixels, with the given growth
	 * and fill of its cell.
	 */
	public void add(@NotNull Control control, @NotNull GridData data, int indent, boolean growHorizontally, boolean growVertically,
			boolean fillHorizontally, boolean fillVertically) {
		data.grabExcessHorizontalSpace = growHorizontally;
		data.grabExcessVerticalSpace = growVertically;
		if (fillHorizontally) {
			data.horizontalAlignment = SWT.FILL;
		}
		if (fillVertically) {
			data.verticalAlignment = SWT.FILL;
		}
		add(control, data, indent);
	}
}
