/*
 * Concrete split pane for a panel: the left editor goes on top, the right editor at the bottom,
 * and a SplitDivider over both serves as the footer. Each factory stores what it builds in fields
 * of the owning panel, so createFooter relies on createTop and createBottom having run first, and
 * createContent calls them in that order. A layout change updates the owner's controls and then
 * refreshes its sync listeners.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SplitPanel extends AbstractSplitPane {
  final BackgroundProvider backgroundProvider;
  final boolean startCollapsed;
  final boolean resizable;
  final PaneHost host;

  final AbstractPanel owner;

  SplitPanel(AbstractPanel owner, boolean collapsed, boolean showHeader, boolean wideHeader, boolean showFooter,
      boolean showSeparator, ThemeColors2 colors,
      BackgroundProvider backdrop, boolean startCollapsed, boolean resizable, PaneHost host) {
    super(collapsed, showHeader, wideHeader, showFooter, showSeparator, colors);
    this.owner = owner;
    this.backgroundProvider = backdrop;
    this.startCollapsed = startCollapsed;
    this.resizable = resizable;
    this.host = host;
  }

  @NotNull
  @Override
  protected Control createTop(Composite parent) {

    // Create the left pane
    NodeResolver2 left = new NodeResolver2();
    // The left context is given true as its match flag, and the right context is given false.
    LeftSplitContext leftChanges = new LeftSplitContext(this, true, left, owner.colors);
    owner.leftPane = new LeftPane(this, "left", parent, leftChanges, backgroundProvider, left, owner.colors);
    // Both editors are read-only with no selection and start at 50 by 50 until the layout sizes
    // them.
    owner.leftPane.setEditable(false);
    owner.leftPane.setSelectionMode(SelectionMode.NONE);
    owner.leftPane.setSize(new Point(50, 50));
    Composite leftComp = owner.leftPane.getComposite();
    if (leftComp == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return leftComp;
  }

  @NotNull
  @Override
  protected ConnectorControl createDetail(Composite parent) {
    ConnectorControl detail = new ConnectorControl(owner.colors, parent);
    detail.addListener(SWT.Resize, e -> owner.focusPolicy.getView());
    DpiUtil.addMouseWheelListener(detail, e ->
    {
      // A negative wheel count scrolls up, both panes scroll together, and doit is cleared so the
      // wheel event is not also handled by the connector's default processing.
      boolean up = e.count < 0;
      AbstractPanel.scrollByWheel(owner, up, true, true);
      e.doit = false;
    });
    return detail;
  }

  @NotNull
  @Override
  protected Control createBottom(Composite parent) {
    // Create the right pane
    NodeResolver2 right = new NodeResolver2();
    RightSplitContext rightChanges = new RightSplitContext(this, false, right, owner.colors);
    // Unlike the left pane, the right pane takes its background provider from the host's settings
    // provider and not from the provider given to the constructor.
    owner.rightPane = new RightPane(this, "right", parent, rightChanges, host.getSettingsProvider(), right, owner.colors);
    owner.rightPane.setLeftAligned(false);
    owner.rightPane.setEditable(false);
    owner.rightPane.setSelectionMode(SelectionMode.NONE);
    owner.rightPane.setSize(new Point(50, 50));
    Composite rightComp = owner.rightPane.getComposite();
    if (rightComp == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return rightComp;
  }

  @NotNull
  @Override
  protected Control createFooter(Composite parent) {
    // Needs both editors already created, because the divider is built over owner.leftPane and
    // owner.rightPane.
    owner.header = new SplitDivider(owner.leftPane, owner.rightPane, parent, owner.colors);
    Control divComp = owner.header.getControl();

    if (divComp == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return divComp;
  }

  @Override
  protected void onLayoutChanged() {
    owner.updateControls();

    // Runs after the owner's controls are updated, and each registered sync listener is refreshed.
    for (PanelSyncListener r : owner.syncListeners) {
      r.refresh();
    }
  }

  @Override
  protected void onVisibilityChanged() {
    // The panes hide their own vertical scrollbars while this pane shows its scrollbar.
    boolean scrollbars = !isVisible();
    owner.leftPane.setVerticalBarVisible(scrollbars);
    owner.rightPane.setVerticalBarVisible(scrollbars);
    owner.focusPolicy.getView();

    owner.refresher.refresh();
  }
}
