/*
 * Abstract viewport that places a subclass-made content control beside a Slider in one composite
 * and uses the slider's selection as the scroll position. initialize must run first, because it
 * creates the container, the content and the slider that the other members use. SliderPanelLayout
 * sizes both children from the slider's width, the border flag and the two fields set through
 * setContentSize. On Linux, FocusTrackingListener hands focus back after slider events.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.jetbrains.annotations.NotNull;

public abstract class PaneContainer implements Viewport
{

	/**
	 * When true, the container's paint listener draws a frame rectangle and SliderPanelLayout
	 * reserves one pixel on each side.
	 */
	final boolean drawBorder;
	private final ThemeColors2 backgroundProvider;
	Control content;
	private Composite container;
	Slider scrollBar;
	private boolean visible;
	/**
	 * Read by SliderPanelLayout: contentWidth moves the slider's top down, and together with
	 * contentHeight it shortens the slider.
	 */
	int contentWidth;
	int contentHeight;

	protected PaneContainer(boolean visible, boolean drawBorder, @NotNull ThemeColors2 backgroundProvider)
	{
		this.visible = visible;
		this.drawBorder = drawBorder;
		this.backgroundProvider = backgroundProvider;
	}

	@Override
	public final boolean isVisible()
	{
		return visible;
	}

	public final void addScrollListener(Listener listener)
	{
		scrollBar.addListener(13, listener);
		scrollBar.addListener(11, listener);
	}

	@Override
	public final int getPosition()
	{
		return scrollBar.getSelection();
	}

	@Override
	public final void scrollBy(int amount)
	{
		// The amount becomes the slider selection directly.
		scrollBar.setSelection(amount);
	}

	@Override
	public void updateRange(int newPosition, int amount, int newMaximum, int newMinimum)
	{
		// Redraw is turned off while the values change and turned back on in finally, even if a
		// call throws.
		scrollBar.setRedraw(false);

		try
		{
			// The current selection is clamped into 0..newMinimum; for example, 120 with
			// newMinimum 100 becomes 100, and -5 becomes 0.
			int max = Math.max(0, Math.min(newMinimum, scrollBar.getSelection()));
			// In SWT's setValues order, this passes newMinimum as the maximum, newMaximum as the
			// thumb, newPosition as the increment and amount as the page increment, with minimum
			// 0.
			scrollBar.setValues(max, 0, newMinimum, newMaximum, newPosition, amount);
			// Enabled only when the thumb is smaller than the maximum: a thumb of 40 against a
			// maximum of 100 enables it, while 100 against 100 disables it.
			scrollBar.setEnabled(newMaximum < newMinimum);
		}
		finally
		{
			scrollBar.setRedraw(true);
		}
	}

	protected void initialize(Composite composite)
	{
		container = new SliderPanelContainer(this, composite, 0);
		container.setLayout(new SliderPanelLayout(this));
		container.addListener(9, event ->
		{
			// The border color is looked up on every paint through backgroundProvider.
			event.gc.setForeground(backgroundProvider.getControlColor(container));
			if (drawBorder) {
				Point size = ((Control) event.widget).getSize();
				event.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
			}
		});

		// Content is created before the slider, and container.layout runs only at the end, once
		// both fields read by SliderPanelLayout exist.
		content = createContent(container);
		scrollBar = new Slider(container, 512);
		scrollBar.setVisible(visible);
		// Stays disabled until updateRange gives it a range.
		scrollBar.setEnabled(false);

		// Focus tracking is attached on Linux only; elsewhere the slider gets no such listener.
		if (Platform2.isLinux())
		{
			FocusTrackingListener focusListener = new FocusTrackingListener(this);
			scrollBar.addListener(6, focusListener);
			scrollBar.addListener(7, focusListener);
			scrollBar.addListener(4, focusListener);
			scrollBar.addListener(12, focusListener);
		}

		container.layout();
	}

	protected abstract Control createContent(Composite createContent);

	/**
	 * Told the heights of the header and footer once the panes have laid them out.
	 */
	public abstract void onSizeChanged(int headerHeight, int footerHeight);

	public Composite getContainer()
	{
		return container;
	}

	public void setPreferredSize(@NotNull Point preferredSize)
	{
		Point p = Layouts.computeSizeDefault(scrollBar);
		// Keeps the slider's computed width but fixes its preferred height at 64 before storing
		// the container's own preferred size.
		Layouts.storePreferredSize(scrollBar, new Point(p.x, 64));
		Layouts.setPreferredSize(container, preferredSize);
	}

	public final void setVisible(boolean visible)
	{
		// Unchanged visibility returns early, skipping both the layout and onVisibilityChanged.
		if (this.visible == visible)
			return;

		this.visible = visible;
		scrollBar.setVisible(visible);

		container.layout();
		// Runs after the relayout.
		onVisibilityChanged();
	}

	protected void onVisibilityChanged()
	{
	}

	public void setContentSize(int contentWidth, int contentHeight)
	{
		// Negative values become 0, so (-5, 20) is stored as (0, 20), and relayout happens only if
		// a stored value changes.
		int newWidth = Math.max(0, contentWidth);
		int newHeight = Math.max(0, contentHeight);
		if (this.contentWidth == newWidth && this.contentHeight == newHeight)
			return;

		this.contentWidth = newWidth;
		this.contentHeight = newHeight;
		container.layout();
	}

}
