package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Radio action for one pane layout of a merge view: selected while the view shows that layout,
 * and selecting it switches the view to it.
 */
public final class LayoutAction extends UiAction implements DateChangeListener<MergeController> {
    private final MergeLayout layout;
    private final MergeController mergePanel;

    public LayoutAction(@NotNull MergeLayout layout, @NotNull MergeController mergePanel) {
        this.layout = layout;
        this.mergePanel = mergePanel;
        setSelectable(true);
        setRadioStyle(true);
        setSelected(mergePanel.getLayout() == layout);
        // The view tells its change listeners when its layout changed.
        mergePanel.changeNotifier.add(this);
    }

    @Override
    protected void executeAction() {
        mergePanel.setLayout(layout);
    }

    @Override
    public void notifyChanged(MergeController changed) {
        setSelected(mergePanel.getLayout() == layout);
    }
}
