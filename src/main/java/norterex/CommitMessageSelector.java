/*
 * Shows a log chooser where the user picks exactly one earlier commit whose message is reused for
 * a new commit. The constructor sets the titles, reloads the chooser and restores saved window
 * state. createContent lays out the chooser and, only when settings are given, adds a checkbox for
 * a 'fixup!' prefix whose state is read from and written back to those settings. When the user
 * confirms, onAffirmation builds the final message, which getMessage returns afterwards; until
 * then it is null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitMessageSelector extends AbstractChooserPanel {
  @Nullable
  private final Settings settings;

  /**
   * Created only in createContent and only when settings is non-null; it stays null otherwise, so
   * every use checks for null.
   */
  private CheckboxField fixupCheckBox;

  @Nullable
  private String message;

  public CommitMessageSelector(@NotNull GitRepoSnapshot repository, @NotNull ChooserContext context,
                               @Nullable Settings settings, @NotNull DialogParent window) {
    super(
            repository,
            CommitTexts.getSelectTitle(),
            CommitTexts.getSelectDescription(),
            null,
            null,
            context,
            window
    );

    this.settings = settings;

    setTitle(CommitTexts.getSelectMessageTitle());
    affirmativeAction().setName(CommitTexts.getSelectLabel());

    final LogChooserSupport chooser = getChooser();
    chooser.reload();
    setSettings("git.commit.selectFromLog", 640, context.getWindowStateProvider());
  }

  @Override
  protected void initChooser(LogChooserSupport chooser) throws ValidationException2 {
    chooser.requireSingleSelection("Select the commit whose message should be used.");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    final Composite composite = WidgetFactory.createOutlinedComposite(parent);

    final Control content = createControl(composite);

    if (settings != null) {
      fixupCheckBox = new CheckboxField(
              "Add 'fixup!' prefix for easier automatic squashing using Interactive Rebase",
              composite
      );
      // Restores the last checkbox state, defaulting to unchecked the first time.
      fixupCheckBox.setChecked(settings.getBoolean("commit.messageSelector.fixup", false));
    }

    final GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);

    layout.addColumnGrow();
    // The chooser takes the growing column and a scaled row so it absorbs resizing, while the
    // checkbox row below keeps a fixed height.
    layout.place(content, layout.addRowScaled(), 0);

    if (fixupCheckBox != null) {
      layout.addColumnFixed();
      layout.placeEntry(fixupCheckBox, layout.addRowFixed(), 0);
    }

    final MnemonicAssigner mnemonics = MnemonicAssigner.createGroup();

    addToolbar(mnemonics);

    if (fixupCheckBox != null) {
      fixupCheckBox.applyStyle(mnemonics);
    }

    return composite;
  }

  @Override
  protected void onAffirmation() {
    // Relies on the single selection required in initChooser; the selected item's name is used as
    // the message text.
    final ItemDetails details = NullChecks.checkNotNull(getChooser().findSingle());
    message = NullChecks.checkNotNull(details.getName());

    // Removes one trailing newline only, e.g. "Fix bug\n\n" becomes "Fix bug\n".
    if (message.endsWith("\n")) {
      message = message.substring(0, message.length() - 1);
    }

    if (settings != null && fixupCheckBox != null) {
      final boolean isChecked = fixupCheckBox.isChecked();
      // The choice is stored on every confirmation, checked or not, so the next dialog starts with
      // it.
      settings.setBoolean("commit.messageSelector.fixup", isChecked);

      if (isChecked) {
        // E.g. "Fix typo" becomes "fixup! Fix typo", the form that git rebase --autosquash
        // matches.
        message = "fixup! " + message;
      }
    }

    // Called last so the message is complete before the inherited confirmation handling runs.
    super.onAffirmation();
  }

  public String getMessage() {
    return message;
  }

  /**
   * Opens the dialog; the action runs only when the user confirms a selection, which closes with
   * option 2.
   */
  public void execute(@NotNull ConfirmedAction action) {
    show(option -> {
      if (option == 2) {
        action.onConfirmed();
      }
    });
  }
}
