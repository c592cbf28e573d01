package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for a container holding a top and a bottom control, separated by a sash or a connector.
 */
abstract class AbstractSplitPane extends PaneContainer {
  /**
   * Split pane that uses a draggable sash when expanded and a drawn connector when collapsed.
   */
  private final boolean wideHeader;
  private boolean showSeparator;
  private final ThemeColors2 colorProvider;

  private Composite container;
  Sash sash;
  Control topControl;
  ConnectorControl detailView;
  Control bottomControl;
  Control footerControl;

  @NotNull
  protected abstract Control createTop(Composite parent);

  @NotNull
  protected abstract ConnectorControl createDetail(Composite parent);


  @NotNull
  protected abstract Control createBottom(Composite parent);

  @NotNull
  protected abstract Control createFooter(Composite parent);


  private boolean collapsed;
  boolean fullScreen;

  /**
   * The weights start at 1 and 1, an even split, and are replaced by pixel heights once the sash
   * is dragged.
   */
  int topWeight = 1;
  int bottomWeight = 1;
  int widthHint;
  int heightHint;

  /**
   * Y positions of the painted divider lines; only positive values are painted
   */
  int dividerTop = -1;
  int dividerBottom = -1;

  /**
   * Told of sash moves (Selection) and of resizes of the split composite (Resize).
   */
  private final List<Listener> eventListeners = new ArrayList<>();

  protected AbstractSplitPane(boolean collapsed, boolean showHeader, boolean wideHeader,
      boolean showFooter, boolean showSeparator, @NotNull ThemeColors2 colors) {
    super(showHeader, showFooter, colors);
    if (colors == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    }
    this.collapsed = collapsed;
    this.wideHeader = wideHeader;
    this.showSeparator = showSeparator;
    colorProvider = colors;
  }

  @Override
  public void initialize(Composite parent) {
    super.initialize(parent);
    applyCollapseState();
  }

  @Override
  protected final Control createContent(Composite parent) {
    // Create all widgets
    container = new Composite(parent, SWT.NONE);

    // Paint the divider lines
    container.addListener(SWT.Paint, e ->
    {
      // Set the color
      e.gc.setBackground(colorProvider.getControlColor(container));
      Point area = container.getSize();
      // Zero counts as unset in the same way as -1.
      if (dividerTop > 0) {
        e.gc.fillRectangle(0, dividerTop, area.x, 1);
      }
      if (dividerBottom > 0) {
        e.gc.fillRectangle(0, dividerBottom, area.x, 1);
      }
    });

    container.addListener(SWT.Resize, this::fireEvent);

    // Order matters: the footer divider needs the top and bottom controls to exist already.
    topControl = createTop(container);
    bottomControl = createBottom(container);
    footerControl = createFooter(container);
    return container;
  }

  @Override
  public void onSizeChanged(int l, int r) {
  }

  public final boolean isCollapsed() {
    return collapsed;
  }

  public final void setCollapsed(boolean mark) {
    // Setting the same state again does nothing, so there is no relayout.
    if (collapsed == mark) {
      return;
    }
    this.collapsed = mark;
    applyCollapseState();
    container.layout();
    onLayoutChanged();
  }

  public final boolean isFullScreen() {
    return fullScreen;
  }

  public final void setFullScreen(boolean b) {
    if (fullScreen == b) {
      return;
    }
    this.fullScreen = b;
    container.layout(true, true);
    onLayoutChanged();
    container.redraw();
  }

  @Nullable
  protected final ConnectorControl getDetail() {
    return detailView;
  }

  protected final void setSizeHint(int l, int r) {
    // Negative hints are clamped to 0, and unchanged hints skip the relayout.
    int newW = Math.max(0, l);
    int newH = Math.max(0, r);
    if (widthHint == newW && heightHint == newH) {
      return;
    }
    widthHint = newW;
    heightHint = newH;
    // The hints affect the layout only in collapsed mode, where the connector exists.
    if (detailView == null) {
      return;
    }
    applyCollapseState();
    container.layout();
  }

  protected void onLayoutChanged() {
  }

  /**
   * True while the panes are split by the draggable sash, false while they are collapsed onto the
   * drawn connector.
   */
  public final boolean isSplit() {
    return !collapsed;
  }

  /**
   * Places the sash this many pixels from the top. Zero or less goes back to the even split the
   * pane starts with. Only the sash uses the position; the connector layout ignores it.
   */
  public final void setDividerPosition(int position) {
    if (position <= 0) {
      topWeight = 1;
      bottomWeight = 1;
    } else {
      int sashSize = sash != null ? sash.getSize().y : 0;
      topWeight = position;
      bottomWeight = Math.max(0, container.getSize().y - sashSize - position);
    }
    container.layout(true, true);
  }

  /**
   * Whether the connector layout leaves a one-pixel separator line under the header.
   */
  public final void setShowSeparator(boolean show) {
    if (showSeparator == show) {
      return;
    }
    showSeparator = show;
    if (collapsed) {
      applySizeLayout();
      container.layout();
    }
  }

  /**
   * The listener receives Selection events when the sash is moved and Resize events of the
   * split composite.
   */
  public final void addEventListener(@NotNull Listener listener) {
    eventListeners.add(listener);
  }

  private void fireEvent(Event event) {
    for (Listener listener : new ArrayList<>(eventListeners)) {
      listener.handleEvent(event);
    }
  }

  public boolean hasDisposedPane() {
    return (topControl != null && topControl.isDisposed()) || (bottomControl != null && bottomControl.isDisposed());
  }

  /**
   * Exactly one of the sash and the connector exists after this runs: collapsing disposes the
   * sash, expanding disposes the connector.
   */
  private void applyCollapseState() {
    if (collapsed) {
      // Create drawn splitter
      if (detailView == null) {
        detailView = createDetail(container);
      }

      // Get rid of the sash
      if (sash != null) {
        sash.dispose();
        sash = null;
      }
      applySizeLayout();
    } else {
      // Get rid of the splitter
      if (detailView != null) {
        detailView.dispose();
        detailView = null;
      }

      // Create the sash
      if (sash == null) {
        sash = new Sash(container, SWT.HORIZONTAL);
        sash.addListener(SWT.Selection, e ->
        {
          // Do not move beyond the acceptable region
          int height = container.getSize().y;
          int sashSize = sash.getSize().y;
          int sashTop = Layouts.getSize(topControl, false).y;
          int sashBottom = Layouts.getSize(bottomControl, false).y;
          // The sash is kept between the top control's height and the container height minus the
          // bottom height; a clamped move keeps the old weights.
          if (e.y < sashTop) {
            e.y = sashTop;
            return;
          }
          if (e.y > (height - sashBottom)) {
            e.y = height - sashBottom;
            return;
          }

          // Store the new weights
          topWeight = e.y;
          // The weights are the pixel heights above and below the sash; for example y=200 in a 600
          // container with a 5-pixel sash gives 200 and 395.
          bottomWeight = height - sashSize - e.y;
          container.layout(true, true);
          fireEvent(e);
        });
      }
      container.setLayout(new SplitLayout(this));
    }
  }

  private void applySizeLayout() {
    int scale = DpiUtil.getDpiFactor(container);
    // The gap is 30, or 70 with a wide header, times the DPI scale; for example 140 at scale 2.
    int diff = 30;
    diff += (wideHeader ? 40 : 0);
    int sep = showSeparator ? 1 : 0;
    int header = 1 + sep;

    // Solve using layouts
    container.setLayout(new TwoPaneLayout(this, diff * scale, header)
    );
  }
}
