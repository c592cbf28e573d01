/*
 * A log dialog for choosing one commit whose text is passed to a consumer. The constructor sets
 * the titles, the affirm label and the stored settings. initController makes the controller
 * require exactly one selection. On affirmation, the selected ref's text goes to the consumer
 * before the base class handles the affirmation.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SelectCommitDialog extends AbstractLogView {
    @NotNull
    private final ObjectConsumer consumer;

    public SelectCommitDialog(@NotNull LogSource root,
            @NotNull LogContext more,
            @NotNull ObjectConsumer consumer,
            @NotNull DialogParent parent) {
        super(root, CommitTexts.getSelectTitle(),
                CommitTexts.getSelectDescription(), null, more, null, parent);
        this.consumer = consumer;

        setTitle(CommitTexts.getSelectMessageTitle());
        affirmativeAction().setName(CommitTexts.getSelectLabel());
        // The table is cleared after the base constructor has run and before the settings are
        // applied.
        getController().clearTable();

        setSettings("hg.commit.selectFromLog",
                640, more.getStatus());
    }

    @Override
    protected void initController(LogPanel2 controller) throws ValidationException2 {
        controller.requireSingleSelection("Select the commit whose message should be used.");
    }

    /**
     * Creates the dialog content.
     * @param parent the parent
     * @return the content
     */
    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite inner = createControl(parent);

        attachModel(MnemonicAssigner.createGroup());

        return inner;
    }

    @Override
    protected void onAffirmation() {
        // Both checkNotNull calls fail fast if no single entry or no text is present, rather than
        // passing null to the consumer.
        NamedRef ref = Assertions.checkNotNull(getController().getSingleEntry());
        // The consumer receives the text before super.onAffirmation runs.
        consumer.consume(Assertions.checkNotNull(ref.getText()));
        super.onAffirmation();
    }
}
