package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The wizard's sidebar: the titles of its pages one below the other, the current page in bold.
 * It follows the page list as pages come and go and as the current page changes.
 */
public class PageListControl extends Canvas {

	private static final int LINE_GAP = 6;

	@NotNull private final WizardPageList pages;
	@NotNull private final Font boldFont;

	public PageListControl(@NotNull Color background, @NotNull WizardPageList pages, @NotNull Composite parent) {
		super(parent, SWT.NONE);
		this.pages = pages;
		setBackground(background);
		this.boldFont = createBoldFont(getFont());
		addListener(SWT.Paint, this::paint);

		final Runnable listener = this::refresh;
		pages.addListener(listener);
		addListener(SWT.Dispose, event -> {
			pages.removeListener(listener);
			boldFont.dispose();
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = 0;
		int height = 0;
		final GC gc = new GC(this);
		try {
			// Measured in bold for every page, so the width does not change with the current page.
			gc.setFont(boldFont);
			for (WizardPage page = pages.getFirst(); page != null; page = pages.getNext(page)) {
				final Point extent = gc.textExtent(page.getTitle());
				width = Math.max(width, extent.x);
				height += extent.y + LINE_GAP;
			}
		}
		finally {
			gc.dispose();
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
	}

	private void paint(@NotNull Event event) {
		final GC gc = event.gc;
		final WizardPage current = pages.getCurrent();
		int y = 0;
		for (WizardPage page = pages.getFirst(); page != null; page = pages.getNext(page)) {
			gc.setFont(page == current ? boldFont : getFont());
			gc.drawString(page.getTitle(), 0, y, true);
			y += gc.textExtent(page.getTitle()).y + LINE_GAP;
		}
	}

	private void refresh() {
		if (isDisposed()) {
			return;
		}
		// Added or removed pages change the size, so the parent lays this control out again.
		getParent().layout(new Control[] {this});
		redraw();
	}

	@NotNull
	private static Font createBoldFont(@NotNull Font font) {
		final FontData[] fontData = font.getFontData();
		for (FontData data : fontData) {
			data.setStyle(data.getStyle() | SWT.BOLD);
		}
		return new Font(font.getDevice(), fontData);
	}
}
