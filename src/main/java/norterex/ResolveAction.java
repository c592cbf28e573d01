package norterex;

import java.util.Set;
import org.jetbrains.annotations.NotNull;

/**
 * Marks the selected conflicting files as resolved. The command is enabled if any selected file
 * is in conflict.
 */
public final class ResolveAction extends MercurialActionBase {
    private static final Set conflictKinds = StatusType.setOf(StatusType.CONFLICT);

    public ResolveAction(@NotNull HgRepositorySelection context,
                         @NotNull WindowStateProvider toolbar,
                         @NotNull MercurialViewContext settings) {
        super(context, settings);
        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        return selection.getListModel().hasAnyStatus(conflictKinds);
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        // Only the conflicting files of the selection are marked.
        EntryList files = EntryList.fromSource(selection.getListModel(), new SetRefFilter(conflictKinds));
        context.getSettings().execute(new ResolveFilesOperation(files.getFiles()),
                new BaseOutputSource("Resolve"));
    }
}
