/*
 * Builds the expandable line-history tab. It holds a single DetailsTable that is stored in
 * owner.blame, so the frame's refresh and menu code reach it. The table gets a DetailsMenuListener
 * for its context menu, the frame's hover provider and the shared selection highlighter. The frame
 * is then refreshed once to fill the table. Only the table control takes focus; no extra focus
 * components are reported.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class LineHistoryTab extends FocusGroupPanel
  {
  /**
   * Containing frame.
   */
  final AnnotateFrame owner;

  /**
   * Creates a new instance.
   */
  LineHistoryTab(AnnotateFrame owner, String groupId, String label, FocusTracker focusTracker)
    {
    super (groupId, label, focusTracker);

    this.owner = owner;
    }

  @Override
  public boolean isExpandable()
    {
    return true;
    }

  @Override @NotNull
  protected Control createControl(@NotNull Composite parent)
    {
    BorderPanel diffPanel = BorderPanel.create(parent);

    DetailsMenuListener menuListener = new DetailsMenuListener(this);

    PaneHost host = owner.session.getPaneHost();

    // Unlike the compare tab, which uses owner.dateFormat, this table takes its date format from
    // the session's date-format options.
    owner.blame = DetailsTable.create(diffPanel.getFrame(), owner.textRenderer, host, owner.session.getDateFormatSource().getOptions().getDateFormat(), menuListener, host.getDiffState());

    owner.blame.setMenuListener(owner.createHoverProvider());
    owner.highlighter.applyTo(owner.blame.getSelectionModel());

    // initial content and options
    owner.onRefresh();

    return diffPanel.layoutChild();
    }

  @Override
  protected Set<Control> focusComponents()
    {
    return Collections.singleton(owner.blame.getControl());
    }

  @Override
  protected Set<Control> extraFocusComponents()
    {
    return Collections.emptySet();
    }
  }
