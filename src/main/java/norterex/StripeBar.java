package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The narrow bar beside a text view that shows where in the whole text the markers are, scaled to
 * the bar's height, and which part of the text is visible. Clicking a stripe tells the listeners
 * which marker was clicked.
 */
public final class StripeBar {

	private static final int MIN_STRIPE_HEIGHT = 2;

	@NotNull
	private final Canvas canvas;
	private final List<Consumer<Object>> listeners = new ArrayList<>();
	private int lineCount;
	@NotNull
	private List<Object> markers = new ArrayList<>();
	@Nullable
	private StripeColorProvider<Object> colorProvider;
	private int firstVisibleLine;
	private int lastVisibleLine;

	public StripeBar(@NotNull Composite parent) {
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.addListener(SWT.Paint, this::paint);
		canvas.addListener(SWT.MouseDown, this::mouseDown);
	}

	public void setBounds(int x, int y, int width, int height) {
		canvas.setBounds(x, y, width, height);
	}

	/**
	 * Replaces the markers.
	 *
	 * @param lineCount     the number of lines of the whole text
	 * @param markers       the markers, or null for none
	 * @param colorProvider where the markers' lines and colors come from; null draws no markers
	 */
	@SuppressWarnings("unchecked")
	public void setData(int lineCount, @Nullable Iterable markers, @Nullable StripeColorProvider colorProvider) {
		this.lineCount = lineCount;
		this.markers = new ArrayList<>();
		if (markers != null) {
			for (Object marker : markers) {
				this.markers.add(marker);
			}
		}
		this.colorProvider = colorProvider;
		canvas.redraw();
	}

	/**
	 * Sets the visible lines; 0, 0 when the whole text is visible.
	 */
	public void setSelection(int firstVisibleLine, int lastVisibleLine) {
		this.firstVisibleLine = firstVisibleLine;
		this.lastVisibleLine = lastVisibleLine;
		canvas.redraw();
	}

	/**
	 * The listener gets the marker whose stripe was clicked.
	 */
	public void addStripeListener(@NotNull Consumer<Object> listener) {
		listeners.add(listener);
	}

	private int toY(int line, int height) {
		return lineCount <= 0 ? 0 : (int) ((long) line * height / lineCount);
	}

	private void paint(Event event) {
		final GC gc = event.gc;
		final Point size = canvas.getSize();
		if (lastVisibleLine > firstVisibleLine) {
			gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
			final int top = toY(firstVisibleLine, size.y);
			gc.fillRectangle(0, top, size.x, Math.max(1, toY(lastVisibleLine, size.y) - top));
		}
		final StripeColorProvider<Object> provider = colorProvider;
		if (provider == null) {
			return;
		}
		for (Object marker : markers) {
			final Color color = provider.getColor(marker);
			if (color == null) {
				continue;
			}
			final int top = toY(provider.getStart(marker), size.y);
			final int height = Math.max(MIN_STRIPE_HEIGHT, toY(provider.getEnd(marker), size.y) - top);
			gc.setBackground(color);
			gc.fillRectangle(0, top, size.x, height);
			final Color outline = provider.getAlternateColor(marker);
			if (outline != null) {
				gc.setForeground(outline);
				gc.drawRectangle(0, top, size.x - 1, height - 1);
			}
		}
	}

	private void mouseDown(Event event) {
		final StripeColorProvider<Object> provider = colorProvider;
		if (provider == null || event.button != 1) {
			return;
		}
		final int height = canvas.getSize().y;
		for (Object marker : markers) {
			if (provider.getColor(marker) == null) {
				continue;
			}
			final int top = toY(provider.getStart(marker), height);
			final int bottom = top + Math.max(MIN_STRIPE_HEIGHT, toY(provider.getEnd(marker), height) - top);
			if (event.y >= top && event.y < bottom) {
				for (Consumer<Object> listener : new ArrayList<>(listeners)) {
					listener.accept(marker);
				}
				return;
			}
		}
	}
}
