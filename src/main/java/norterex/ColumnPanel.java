package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooser of the annotate view's coloring column (changes since a commit, age, author); tells its
 * listeners which column is chosen.
 */
public final class ColumnPanel {

    private final AnnotateTextFormatter textRenderer;
    private final String title;
    private final List<ColumnListener> listeners = new ArrayList<>();
    private final ChangesSinceColumn changesSince = this::getSelectedChange;
    private RadioGroup columns;
    private ObjectListField<AnnotatedCommit> commits;

    public ColumnPanel(@NotNull AnnotateTextFormatter textRenderer, @NotNull String title) {
        this.textRenderer = textRenderer;
        this.title = title;
    }

    public void addListener(@NotNull ColumnListener listener) {
        listeners.add(listener);
    }

    /**
     * The label column lines up with the other cells of the group.
     */
    @NotNull
    public Composite createPanel(@NotNull ItemGroup group, @NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        columns = RadioGroup.createRadioGroup(title, panel);
        columns.addOption("Changes Since", changesSince);
        columns.addOption("Age (Newest Darkest)", new AgeColumn(false));
        columns.addOption("Age (Oldest Darkest)", new AgeColumn(true));
        columns.addOption("Author", new AnnotateAuthorColumn());
        columns.addListener(editor -> fireColumnChanged());

        commits = new ObjectListField<AnnotatedCommit>("Since:", panel) {
            @NotNull
            @Override
            protected String toLabel(@NotNull Object item) {
                return textRenderer.getTooltipText((AnnotatedCommit) item);
            }
        };
        commits.setHandler(editor -> {
            if (columns.getValue() == changesSince) {
                fireColumnChanged();
            }
        });

        GridLayoutHelper h = GridLayoutHelper.createGrid(panel);
        h.addColumnScaled(0, group);
        h.addColumnPadding();
        h.addColumnGrow();
        h.placeItem(columns, h.addRowFixed(), 0);
        h.addRowFixedGap();
        h.placeItem(commits.getWidget(), h.addRowFixed(), 0);
        return panel;
    }

    /**
     * Offers the model's commits for "Changes Since", the last one chosen, as the view's
     * renderers start with it.
     */
    public void showNodes(@NotNull AnnotateModel model) {
        List<AnnotatedCommit> list = model.getCommits();
        commits.setItems(list);
        if (!list.isEmpty()) {
            commits.select(list.get(list.size() - 1));
        }
    }

    @Nullable
    private AnnotatedCommit getSelectedChange() {
        return commits.getSelectedIndex() >= 0 ? (AnnotatedCommit) commits.getSelectedItem() : null;
    }

    private void fireColumnChanged() {
        Object column = columns.getValue();
        for (ColumnListener listener : listeners) {
            if (column == changesSince) {
                listener.visitChangesSince(changesSince);
            } else if (column instanceof AgeColumn) {
                listener.visitAge((AgeColumn) column);
            } else {
                listener.visitAuthor((AnnotateAuthorColumn) column);
            }
        }
    }
}
