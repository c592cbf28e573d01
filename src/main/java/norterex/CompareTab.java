/*
 * Builds the compare tab: an optional commit combo, a column panel and the annotate view. The
 * widgets are stored in the owning AnnotateFrame's fields, so the listeners created here reach
 * them through owner. The combo feeds EditorSelectionListener. The view's context menu comes from
 * CompareMenuListener and its caret moves go to CompareCaretListener, and all three call back into
 * owner. The combo exists only in line-history mode; otherwise owner.panel is null and each later
 * step checks for that.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CompareTab extends FocusGroupPanel
  {
  /**
   * Containing frame.
   */
  final AnnotateFrame owner;

  /**
   * Column panel shown beside the annotated text.
   */
  private Composite view;

  /**
   * Creates a new instance.
   */
  CompareTab(AnnotateFrame owner, String groupId, String label, FocusTracker focusTracker)
    {
    super (groupId, label, focusTracker);

    this.owner = owner;
    }

  @Override
  public boolean isExpandable()
    {
    return false;
    }

  @Override @NotNull
  protected Control createControl(@NotNull Composite parent)
    {
    BorderPanel diffPanel = BorderPanel.create(parent);

    Composite panel = WidgetFactory.createOutlinedComposite(diffPanel.getFrame());

    ItemGroup group = new ItemGroup();

    FormField combo;

    // In other modes owner.panel is cleared to null, so the null checks below and in
    // HyperlinkHandler skip the combo. No EditorSelectionListener is attached either.
    if (owner.lineHistory)
      {
      owner.panel = new CommitLabelProvider(this, LineHistoryTexts.commitLabel(), panel);
      combo = owner.panel.getWidget();
      Layouts.cachePreferredSize(combo.getControl());
      }
    else
      {
      owner.panel = null;
      combo = null;
      }

    ColumnPanel columnPanel = new ColumnPanel(owner.textRenderer, LineHistoryTexts.columnTitle());
    this.view = columnPanel.createPanel(group, panel);

    CompareMenuListener menuListener = new CompareMenuListener(this);

    PaneHost host = owner.session.getPaneHost();

    owner.view = AnnotateView.create(panel, owner.textRenderer, host, columnPanel, menuListener, host.getDiffState(), false);
    // The hover provider is installed only in line-history mode.
    if (owner.lineHistory)
      owner.view.setMenuListener(owner.createHoverProvider());
    owner.highlighter.applyTo(owner.view.getSelectionModel());

    /*
     * populate data
     */
    List<AnnotatedCommit> path = new ArrayList<>(owner.history.getItems());

    // Reversing makes the last history item the first combo entry and the initial selection. For
    // example, items A, B, C become C, B, A, and C is selected.
    Collections.reverse(path);

    if (owner.panel != null)
      {
      owner.panel.setItems(path);
      // With a single commit there is nothing to switch to, so the combo is disabled.
      owner.panel.setEnabled(path.size() > 1);
      owner.panel.setHandler(new EditorSelectionListener(this));
      }

    // The history must hold at least one item, or get(0) throws IndexOutOfBoundsException. The
    // selected commit's labels are loaded before the first refresh, so that refresh sees real
    // content.
    owner.selectedCommit = path.get(0);
    owner.view.setAnnotation(owner.history.buildLabels(owner.selectedCommit, owner.dateFormat, owner.path), owner.revision.getName());

    // initial content and options
    owner.onRefresh();

    // The caret listener is attached after the initial refresh, so only later caret moves call
    // owner.onRefresh.
    owner.view.setPosition(new CompareCaretListener(this));

    owner.settings.bindModel(owner.view, owner.panel);
    Padding decorator = Margins.getDefault().getFrameInsets();

    // Five columns are added: left inset, the column-panel group, padding, a growing column, and
    // right inset. The first row is the top inset.
    GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(panel);
    layoutHelper.addColumnScaled(decorator.left);
    layoutHelper.addColumnScaled(0, group);
    layoutHelper.addColumnPadding();
    layoutHelper.addColumnGrow();
    layoutHelper.addColumnScaled(decorator.right);
    layoutHelper.addRowFixed(decorator.top);

    // With a combo, one more fixed row and fixed column are added than without it. The column
    // panel's index changes from 1 to 3 and the annotate view's from 3 to 5, keeping the combo
    // ahead of both.
    if (combo != null)
      {
      layoutHelper.addRowFixed();
      layoutHelper.addColumnFixed();
      layoutHelper.addRowFixed();
      layoutHelper.addColumnFixed();
      layoutHelper.addRowScaled();
      layoutHelper.placeItem( combo, 1, 1);
      layoutHelper.placeSpan( view, 3, 1, 1, 3);
      layoutHelper.placeSpan( owner.view.getControl(), 5, 0, 1, 5);
      }
    else
      {
      layoutHelper.addRowFixed();
      layoutHelper.addColumnFixed();
      layoutHelper.addRowScaled();
      layoutHelper.placeSpan( view, 1, 1, 1, 3);
      layoutHelper.placeSpan( owner.view.getControl(), 3, 0, 1, 5);
      }

    return diffPanel.layoutChild();
    }

  @Override
  protected Set<Control> focusComponents()
    {
    return Collections.singleton(owner.view.getControl());
    }

  @Override
  protected Set<Control> extraFocusComponents()
    {
    // The combo and column panel are extra focus targets only when the combo exists; otherwise
    // none are reported.
    Set<Control> focusSet = owner.panel != null
                            ? CollectionUtils.setOf(owner.panel.getControl(), view)
                            : Collections.emptySet();

    return focusSet;
    }
  }
