/*
 * Wizard page that picks the local directory a clone is written to and, when the source is an SVN
 * layout, shows extra options for the mapping checkbox, a start revision and an initialize-only
 * mode. createControl builds the directory field and the revision panel, so it must run before
 * setSource, setDirectory, refresh or finish, all of which touch those widgets. checkEditor
 * validates the directory and revision fields when the editor registry asks. finish resolves the
 * final directory, sometimes appending a name derived from the wizard's target, then stores it on
 * the wizard and in the clone settings. For SVN sources it also rebuilds the wizard's target from
 * the selected layout.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalDirectoryPage extends WizardPage implements EditorChecker {
  private final ClientContext context;
  /**
   * Remembers the last chosen directory and the mapping-checkbox choice across runs; read in
   * createControl and createRevisionPanel, written in finish.
   */
  private final CloneSettings cloneListener;
  private final DialogParent errorDisplay;
  private DirectoryField directoryField;

  private CheckboxField bareCheckBox;
  private RadioButtonField cloneAllRadio;
  private RadioButtonField fromRevisionRadio;
  private TextEntryField revisionField;

  private CheckboxField initOnlyCheckBox;

  private Control revisionPanel;

  /**
   * SVN layout given to setSource; null means the source is not SVN, which hides the revision
   * panel and makes finish skip rebuilding the target.
   */
  private SvnRepositoryLayout sourceSelection;

  public LocalDirectoryPage(@NotNull ClientContext context,
                            @NotNull CloneSettings cloneListener,
                            @NotNull OpenRepositoryWizard operation,
                            @NotNull DialogParent errorDisplay) {
    super("Local Directory", operation);
    this.context = context;
    this.cloneListener = cloneListener;
    this.errorDisplay = errorDisplay;
  }

  /**
   * Validates the given editor.
   * <p/>
   * If the editor contains invalid data, the {@code ValidationException2} may be thrown, whose message must be human readable.
   *
   * @param editor the editor to be checked
   * @throws ValidationException2 thrown in case of invalid data
   */
  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    // The directory check fires only for the directory field's own editor, and only a null file
    // from the field is rejected.
    if (editor == directoryField.getField() && directoryField.getFile() == null) {
      throw new ValidationException2("Please select an empty, local directory for the new repository.");
    }

    // A revision is demanded only while the panel is visible and the field enabled, which the
    // enablement rule ties to the "Clone from revision" radio; otherwise any text in the field is
    // accepted.
    if (editor == revisionField && editor.getControl().isVisible() && editor.isEnabled()) {
      final Long revision = parseRevision();

      if (revision == null) {
        throw new ValidationException2("Please enter a valid revision number.");
      }
    }
  }

  @Override
  public String getDescription() {
    return "Specify the local directory for the new repository.";
  }

  @Override
  @NotNull
  public Control createControl(@NotNull final Composite parent) {
    final Composite contentPanel = WidgetFactory.createOutlinedComposite(parent);
    directoryField = FolderDialogs.createFolderDialog(CloneDialogStrings.getPathLabel(), CloneDialogStrings.getDirectoryHint(), context, errorDisplay, contentPanel);
    // Prefills the directory remembered from the last clone; setDirectory ignores null, so with
    // nothing remembered the field keeps its initial state.
    setDirectory(cloneListener.getLastFile());

    revisionPanel = createRevisionPanel(contentPanel);

    // Registration needs every checked field to exist, so it must come after createRevisionPanel.
    registerEditors(getEditorRegistry());

    final MnemonicAssigner mnemonicAssigner = MnemonicAssigner.create();
    directoryField.applyStyle(mnemonicAssigner);
    bareCheckBox.applyStyle(mnemonicAssigner);
    cloneAllRadio.applyStyle(mnemonicAssigner);
    fromRevisionRadio.applyStyle(mnemonicAssigner);
    mnemonicAssigner.assign();

    final GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(contentPanel);
    layoutHelper.addColumnScaled();
    layoutHelper.addColumnPadding();
    layoutHelper.addColumnGrow();
    layoutHelper.addColumnPadding();
    layoutHelper.addColumnScaled();
    layoutHelper.addRowFixed();
    layoutHelper.addSectionGapRow();
    layoutHelper.addRowFixed();

    layoutHelper.placeItem(directoryField.getField(), 0, 0);
    layoutHelper.place(directoryField.getComposite(), 0, 4);

    layoutHelper.placeSpan(revisionPanel, 2, 0, 1, 5);

    return contentPanel;
  }

  @Override
  public void refresh() {
    super.refresh();

    // The revision panel is shown only when the wizard's target carries an SVN source ref; a later
    // setSource call can change its visibility again.
    final OpenTarget target = ((OpenRepositoryWizard) getWizard()).getTarget();

    final boolean isSubversion = target.getFromRef() != null;
    revisionPanel.setVisible(isSubversion);

    // The initialize-only box is checked and enabled exactly when the debug menu is on, so outside
    // debug mode it stays unchecked and inert.
    initOnlyCheckBox.setChecked(Debug.isDebugMenuEnabled());
    initOnlyCheckBox.setEnabled(Debug.isDebugMenuEnabled());
  }

  @Override
  public void finish() {
    File directory;
    try {
      directory = directoryField.getFile();
      if (directory == null) {
        return;
      }

      // An existing non-empty directory is not rejected outright: after ruling out Git and
      // Mercurial repositories, a subdirectory named after the source's last path segment is used
      // instead, and only that one must be missing or empty. For example, chosen /work with source
      // path /repos/app gives /work/app.
      if (directory.exists()) {
        if (!isEmptyDirectory(directory)) {
          if (GitRepositoryHandle.looksLikeRepository(directory)) {
            throw new UserException(directoryField.getField(), "The selected directory is a Git repository.", "Please select an empty, local directory for the new repository.");
          }
          if (HgRepository.hasHgrcFile(directory)) {
            throw new UserException(directoryField.getField(), "The selected directory is a Mercurial repository.", "Please select an empty, local directory for the new repository.");
          }

          final OpenTarget operationTarget = Assertions.checkNotNull(((OpenRepositoryWizard) getWizard()).getTarget());
          final String dirName = deriveDirectoryName(operationTarget);
          // When no name can be derived, the chosen directory itself is checked again and, being
          // non-empty, is rejected below.
          directory = dirName != null ? new File(directory, dirName) : directory;

          if (directory.exists() && !isEmptyDirectory(directory)) {
            throw new UserException(directoryField.getField(), "The selected directory is not empty.", "Please select an empty, local directory for the new repository.");
          }
        }
      }
      else {
        // A missing directory is created together with its parents; if that fails, finish aborts
        // with a permission hint.
        if (!directory.mkdirs()) {
          throw new UserException(directoryField.getField(), "The selected directory could not be created.", "Please verify whether you have the required permissions.");
        }
      }
    }
    catch (UserException e) {
      // After any error, finish returns without storing a directory or calling super.finish.
      ExceptionDisplay.show(e, errorDisplay);
      return;
    }

    ((OpenRepositoryWizard) getWizard()).setResolvedFile(directory);
    cloneListener.setLastFile(directory);

    // The SVN target is rebuilt only when a layout was set and the revision panel is visible.
    if (sourceSelection != null && revisionPanel.isVisible()) {
      final boolean asBareRepository = bareCheckBox.isChecked();
      // A disabled revision field means "Clone all revisions" and gives null; parseRevision also
      // gives null for unparsable text.
      final Long revision = revisionField.isEnabled() ? parseRevision() : null;
      final OpenTarget target;

      // With the mapping box checked, the target uses the layout's secondary location and refs,
      // which must be present, with the primary location as the second argument; otherwise the
      // primary location fills both location arguments together with the primary refs.
      if (asBareRepository) {
        target = OpenTarget.fromRefs(
                Assertions.checkNotNull(sourceSelection.getSecondaryLocation()),
                sourceSelection.getLocation(),
                Assertions.checkNotNull(sourceSelection.getSecondaryRefs()),
                revision
        );
      }
      else {
        final SvnLocation location = sourceSelection.getLocation();
        target = OpenTarget.fromRefs(location, location, sourceSelection.getRefs(), revision);
      }
      ((OpenRepositoryWizard) getWizard()).setTarget(target);


      // Reload is requested only if the initialize-only box is both visible and checked; refresh
      // leaves it unchecked unless the debug menu is on.
      final boolean reload = initOnlyCheckBox.isVisible() && initOnlyCheckBox.isChecked();
      ((OpenRepositoryWizard) getWizard()).setReload(reload);
      // The checkbox state is saved here and decides, in createRevisionPanel, whether the checkbox
      // starts enabled next time.
      cloneListener.setLastSvnUseStandardLayout(asBareRepository);
    }

    super.finish();
  }

  public void setSource(@Nullable SvnRepositoryLayout sourceSelection) {
    this.sourceSelection = sourceSelection;

    revisionPanel.setVisible(sourceSelection != null);
    if (sourceSelection != null) {
      // A layout with secondary refs gets the mapping box pre-checked. The box is editable only
      // when those refs exist and the layout was detected, so a layout without them leaves it
      // unchecked and disabled.
      final boolean use155StyleRepositories = sourceSelection.getSecondaryRefs() != null;

      bareCheckBox.setChecked(use155StyleRepositories);
      bareCheckBox.setEnabled(use155StyleRepositories && sourceSelection.isDetected());
    }
  }

  public void setDirectory(@Nullable File directory) {
    if (directory == null) {
      return;
    }

    directoryField.setFile(directory);

    // Selects the trailing directory name so that typing replaces just that segment; for example,
    // text /home/u/clones/demo with the name demo selects characters 15 to 19.
    final String value = ((TagNameField) directoryField.getField()).getRequiredText();
    ((TagNameField) directoryField.getField()).setSelection(value.length() - directory.getName().length(), value.length());
  }

  private void registerEditors(CheckingEditorRegistry registry) {
    registry.registerCheckingEditor(directoryField.getField(), this);
    registry.registerCheckingEditor(bareCheckBox, this);
    registry.registerCheckingEditor(cloneAllRadio, this);
    registry.registerCheckingEditor(fromRevisionRadio, this);
    registry.registerCheckingEditor(revisionField, this);
  }

  private Control createRevisionPanel(Composite parent) {
    final Composite panel = WidgetFactory.createOutlinedComposite(parent);

    bareCheckBox = new CheckboxField(CloneDialogStrings.getSvnMappingLabel(), panel);
    // The checkbox starts enabled only if it was checked at the last finish; setSource later
    // overrides both its checked and its enabled state.
    bareCheckBox.setEnabled(cloneListener.isLastSvnUseStandardLayout());

    final SelectionGroup group = new SelectionGroup();

    cloneAllRadio = new RadioButtonField("Clone all revisions (recommended)", group, panel);

    fromRevisionRadio = new RadioButtonField(LabelFactory.withColon("Clone from revision"), group, panel);
    revisionField = TextEntryField.createSingleLine((String) null, panel);
    // The revision text field is enabled only while the "Clone from revision" radio is selected.
    EnablementRule.forSources(fromRevisionRadio, EnablementRule.forField(revisionField));

    initOnlyCheckBox = new CheckboxField("Just initialize clone (expert mode)", panel);

    GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(panel);
    layoutHelper.addColumnScaled();
    layoutHelper.addColumnPadding();
    layoutHelper.addColumnGrow();
    layoutHelper.addRowFixed();
    layoutHelper.addSectionGapRow();
    layoutHelper.addRowFixed();
    layoutHelper.addColumnFixed();
    layoutHelper.addRowFixed();
    layoutHelper.addSectionGapRow();
    layoutHelper.addRowFixed();

    layoutHelper.placeEntrySpan(bareCheckBox, 0, 0, 1, 3);

    layoutHelper.placeRefSpan(cloneAllRadio, 2, 0, 1, 3);

    layoutHelper.place(fromRevisionRadio.getControl(), 4, 0);
    layoutHelper.place(revisionField.getControl(), 4, 2);

    layoutHelper.placeEntrySpan(initOnlyCheckBox, 6, 0, 1, 3);

    return panel;
  }

  private boolean isEmptyDirectory(File directory) {
    // No entries at all counts as empty; on Mac, a single .DS_Store entry is tolerated too.
    final Collection files = FileUtils2.listNames(directory);
    if (files.isEmpty()) {
      return true;
    }

    if (Platform2.isMac() && files.size() == 1 && Objects.equals(files.iterator().next(), ".DS_Store")) {
      // workaround for Finder
      return true;
    }

    return false;
  }

  @Nullable
  private String deriveDirectoryName(@NotNull OpenTarget target) {
    // The source path comes from the local location, else the remote location, else the SVN ref's
    // decoded target, which must then be present.
    final RemoteLocation localLocation = target.getLocalLocation();
    final RemoteLocation remoteLocation = target.getRemoteLocation();
    final SvnLocation fromRef = target.getFromRef();

    final String path;

    if (localLocation != null) {
      path = localLocation.getPath(true);
    }
    else if (remoteLocation != null) {
      path = remoteLocation.getPath(true);
    }
    else {
      path = Assertions.checkNotNull(fromRef).getTarget().toDecodedString();
    }

    // Splits at the last forward or back slash; for example, /repos/tools/app yields app, while a
    // path with no separator yields null, so finish keeps the chosen directory.
    final int index = Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
    if (index == -1) {
      return null;
    }

    return TextUtils.trimToNull(path.substring(index + 1));
  }

  @Nullable
  private Long parseRevision() {
    // Only non-negative whole numbers that fit a long are accepted; for example, "1200" gives
    // 1200, while "-5" or "12a" give null.
    final String text = revisionField.getTextOrNull();

    if (text == null) {
      return null;
    }

    try {
      final long value = Long.parseLong(text);
      return value >= 0L ? Long.valueOf(value) : null;
    }
    catch (NumberFormatException ignored) {
    }
    return null;
  }

}
