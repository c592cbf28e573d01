/*
 * Turns a request to edit a commit message into a panel built for the commit's branch.
 * launchEditor, the interface entry point, casts the commit info to CommitRow and delegates to
 * processCommitForm. processCommitForm asks the panel factory for a panel from the row's branch
 * and the dialog parent, then hands it to the consumer's consumeCommitMessageFormInEdt. The
 * nullable string argument is accepted by both methods but not read by either.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitMessageFormHandler
implements CommitMessageEditorLauncher
{
  /**
   * Supplied once in the constructor and used for every panel this handler creates.
   */
  private final CommitPanelFactory messageProvider;

  public CommitMessageFormHandler(CommitPanelFactory commitPanelFactory)
  {
    messageProvider = commitPanelFactory;
  }

  /**
   * The string sits at index 1, so the null checks report indices 0, 2 and 3 and skip 1.
   */
  public void processCommitForm(@NotNull CommitRow paramCommitRow, @Nullable String paramString, @NotNull DialogParent paramDialogParent, @NotNull MessageFormConsumer paramMessageFormConsumer)
  {
    if (paramCommitRow == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (paramDialogParent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    }
    if (paramMessageFormConsumer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    paramMessageFormConsumer.consumeCommitMessageFormInEdt(messageProvider.createPanel(paramCommitRow.getBranch(), paramDialogParent));
  }

  @Override
  public void launchEditor(@NotNull CommitInfo4 paramCommitInfo4, @Nullable String paramString, @NotNull DialogParent paramDialogParent, @NotNull MessageFormConsumer paramMessageFormConsumer) {
    if (paramCommitInfo4 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (paramDialogParent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    }
    if (paramMessageFormConsumer == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    // Throws ClassCastException if the commit info passed in is not a CommitRow.
    processCommitForm((CommitRow)paramCommitInfo4, paramString, paramDialogParent, paramMessageFormConsumer);
  }
}
