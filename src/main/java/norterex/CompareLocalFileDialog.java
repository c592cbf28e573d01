/*
 * Option dialog that asks for a working-tree file to compare with a repository file. Its message
 * depends on which sides are involved and on the two revisions. The content area holds a file
 * chooser pre-filled with the local file. The button bar adds two CompareWorkingTreeAction
 * buttons, each given this dialog, plus Cancel. isConfirmed and getLog return the confirmed and
 * comparison fields.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("InstanceVariableMayNotBeInitialized")
final class CompareLocalFileDialog extends OptionDialog {

    final boolean fromRepository;
    final boolean fromLocal;

    final File repositoryFile;
    private final File localFile;
    final RevisionTarget firstRevision;
    final RevisionTarget secondRevision;
    FilePathField localFileChooser;
    UnixPath comparison;
    boolean confirmed;

    public CompareLocalFileDialog(boolean fromRepository, boolean fromLocal, File repositoryFile,
            File localFile, @NotNull RevisionTarget firstRevision, @Nullable RevisionTarget secondRevision,
            boolean before, @NotNull DialogParent owner) {

        // The message must be built before super returns, so buildMessage works from the raw
        // arguments, not from fields.
        super(268437616, "Compare repository file with local file",
                buildMessage(fromRepository, fromLocal, firstRevision, secondRevision, before), owner);

        // At least one of fromRepository and fromLocal must be true.
        Assertions.check(fromRepository || fromLocal);

        this.fromRepository = fromRepository;
        this.fromLocal = fromLocal;

        this.repositoryFile = repositoryFile;
        this.localFile = localFile;
        this.firstRevision = firstRevision;
        this.secondRevision = secondRevision;

        setTitle(HistoryTexts.compareWithWorkingTreeText());
    }

    @Override
    protected void populate(@NotNull ButtonBar bar) {
        // The two compare actions differ only in their boolean flag; both take the affirmation
        // role.
        Button showButton = bar.addButton(new CompareWorkingTreeAction(this, true),
                ButtonRole.AFFIRMATION);
        Button compareButton = bar.addButton(new CompareWorkingTreeAction(this,
                false), ButtonRole.AFFIRMATION);
        bar.addButton(new OptionAction(this, DialogStrings.getCancel(), -1),
                ButtonRole.CANCEL);

        layout.addButton(compareButton);
        layout.addButton(showButton);

        // Compare is the default button when it is enabled, otherwise the show button is.
        setDefaultButton(compareButton.isEnabled() ? compareButton : showButton);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        localFileChooser = FilePathField.createTextField(
                "Working Tree File", FileChooser.open(null, new FileExistenceValidator("Select Local File"),
                "Select Local File"), getOwner(), panel);
        localFileChooser.setFile(localFile);
        localFileChooser.applyStyle(layout);

        GridLayoutHelper.applyPanel(localFileChooser);

        return panel;
    }

    @Override
    protected void focusFirstControl() {
        // The field is created in createContent, which must have run before focusing.
        localFileChooser.setFocus();
    }

    private static @NotNull String buildMessage(boolean fromRepository, boolean fromLocal,
            @NotNull RevisionTarget firstRevision, @Nullable RevisionTarget secondRevision,
            boolean before) {

        // With only one side involved, a plain prompt is used.
        if (!fromRepository || !fromLocal) {
            return "Select the local file to compare to.";
        }

        // With no second revision, or with before set, the prompt offers Before or After.
        if (secondRevision == null || before) {
            return "Select whether to compare with the repository file as it was Before or After the selected commit.";
        }

        // Reached only with a non-null second revision and before false. Both revisions must be
        // CommitRevisionTarget or the cast throws, and the second revision is named first in the
        // message.
        String secondSha = ShortSha.shortenSource(((CommitRevisionTarget) secondRevision).getTarget());
        String firstSha = ShortSha.shortenSource(((CommitRevisionTarget) firstRevision).getTarget());

        return "Select whether to compare with the repository file as it was at commit " + secondSha + " or " + firstSha +
            ".";
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public @NotNull UnixPath getLog() {
        return comparison;
    }
}
