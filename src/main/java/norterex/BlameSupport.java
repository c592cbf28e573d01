/*
 * Gates and opens the blame view for a single selected file in a stash view, carrying the current
 * caret line over as the scroll target. The overridden hooks delegate to the static selection
 * tests and, on perform, to openFromFile, which computes the scroll line and calls openBlame.
 * openBlame gets its frame from createBlame, which yields one only when the license check in
 * LicenseDialog.createIfAvailable passes; otherwise the expired-evaluation registration dialog is
 * shown instead.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameSupport extends AbstractRepoTask
{
  /**
   * Index states checked by isFileAvailable; the selection must include at least one of them.
   */
  public static final Set<IndexStatusType> SUPPORTED_STATES = IndexStatusType.setOf(new IndexStatusType[] { IndexStatusType.CONFLICTED, IndexStatusType.MODIFIED, IndexStatusType.REMOVED, IndexStatusType.UNCHANGED });
  private final ChangesFileModel blameProvider;
  private final Environment settings;

  @Nullable
  public static Integer computeScrollLine(Changeset changeset, ChangesFileModel model)
  {
    if (!model.hasFile())
      return (Integer) null;
    PreviewContentSource source = model.getContentSource();
    // The caret only means something for the same repository path the blame view will open.
    if ((source == null) || (!source.getContent().equals(changeset.getRepoPath())))
      return (Integer) null;
    DiffEditorBase editor = model.getView().getEditor();
    int cursorIndex = editor.getCaretOffset();
    if (cursorIndex < 0)
      return (Integer) null;
    int cursor = editor.getLineAtOffset(cursorIndex);
    if (cursor == -1)
      cursor = 0;
    // Lines at the top and bottom pixel edges of the client area bound the visible range; if
    // either is null, the caret line is used unchanged.
    Integer visibleStart = editor.findLineAtPixel(0, true);
    Integer visibleEnd = editor.findLineAtPixel(editor.getClientArea().height, true);
    int result;
    if ((visibleStart != null) && (visibleEnd != null) && (visibleStart.intValue() <= cursor) && (cursor <= visibleEnd.intValue()))
      result = cursor;
    else if ((visibleStart != null) && (visibleEnd != null))
      result = (visibleStart.intValue() + visibleEnd.intValue()) / 2;
    else
      result = cursor;
    return Integer.valueOf(result);
  }

  /**
   * Shows the frame from createBlame; a null frame means the license check failed, and the
   * registration dialog for an expired evaluation opens over parent instead.
   */
  public static void openBlame(@NotNull Changeset changeset, @Nullable Integer scrollLine, @Nullable TextSource2 blameResult, @NotNull Environment environment, DialogParent parent)
  {
    if (changeset == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" })); if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));

    ContentFrame frame = createBlame(changeset, scrollLine, blameResult, environment);
    if (frame == null) {
      RegisterLicenseDialog2.forExpiredEvaluation(LicenseDialog.loadLicense(environment), environment.getConnectionSettings(), environment.getCredentialStore(), environment.getRestarter(), environment.getTaskContext(), environment.getFrameManager(), parent).show(OptionHandler.DUMMY);
      return;
    }

    frame.show();
  }

  /**
   * Builds the frame and queues loading of the changeset's file from its root directory, but does
   * not show the frame; null when LicenseDialog.createIfAvailable returns null.
   */
  @Nullable
  public static ContentFrame createBlame(@NotNull Changeset changeset, @Nullable Integer scrollLine, @Nullable TextSource2 blameResult, @NotNull Environment environment)
  {
    if (changeset == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" })); if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));

    LicenseDialog dialog = LicenseDialog.createIfAvailable(environment);
    if (dialog == null)
      return (ContentFrame) null;

    dialog.openFileAt(changeset.getRoot().getDirectory(), changeset.getRepoPath(), blameResult, scrollLine);
    return dialog;
  }

  public static boolean isFileAvailable(FileSelection selection) { ItemDetail entry = selection.getSingle();
    return (entry != null) && (entry.getDetail() == null) && (selection.hasAnyIndexStateIn(SUPPORTED_STATES));
  }

  /**
   * Like isFileAvailable without the index-state test, so a selection can be available yet not
   * supported.
   */
  public static boolean isAvailableFor(FileSelection selection)
  {
    ItemDetail entry = selection.getSingle();
    return (entry != null) && (entry.getDetail() == null);
  }

  public BlameSupport(@NotNull StashViewModel request, @NotNull ViewActionContext actionContext, @NotNull ChangesFileModel blameProvider, @NotNull Environment settings)
  {
    super(request, actionContext); if (request == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" })); if (actionContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" })); if (blameProvider == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" })); if (settings == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    this.blameProvider = blameProvider;
    this.settings = settings;
    register();
  }

  protected boolean isSupported(@NotNull StashViewModel request)
  {
    if (request == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    return isFileAvailable(request.getSelection());
  }

  protected boolean isAvailableFor(@NotNull StashViewModel request)
  {
    if (request == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    return isAvailableFor(request.getSelection());
  }

  /**
   * checkNotNull makes a selection without a single file fail here; no precomputed blame result is
   * passed to openBlame.
   */
  protected void openFromFile(@NotNull StashViewModel request)
  {
    if (request == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    Changeset changeset = Assertions.checkNotNull(request.getSelection().getSingleFile());
    openBlame(changeset, computeScrollLine(changeset, this.blameProvider), (TextSource2)null, this.settings, this.context.getDialogParent());
  }

  /**
   * Applicability uses the state-aware check, while computeApplicable uses only the single-entry
   * check.
   */
  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel target)
  {
    if (target == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    return isSupported(target);
  }

  @Override
  protected boolean computeApplicable(@NotNull StashViewModel target)
  {
    if (target == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    return isAvailableFor(target);
  }

  @Override
  protected void performOn(@NotNull StashViewModel target)
  {
    if (target == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    openFromFile(target);
  }
}
