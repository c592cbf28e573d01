/*
 * Dialog that collects a tag name, an optional message that makes the tag annotated, and an
 * optional GPG-sign choice, offering Add Tag and Add Tag & Push. Both buttons start disabled, and
 * setOkEnabled keeps them enabled or disabled together whenever the base dialog changes the OK
 * state. submit records the choices; if the tag store reports the name as existing, it first asks
 * through a confirmation dialog, and OverwriteConfirmTask then sets forceOverwrite and calls
 * superOnAffirmation. Callers read the outcome through the getters.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddTagDialog extends ValidatedDialog implements EditorChecker {
  private final TagStore tagStore;
  final List existingTags;
  /**
   * Reason push is unavailable, or null; when set it disables the push button and is shown on an
   * info icon.
   */
  private final String tooltipText;
  private final boolean gpgSignSupported;

  private final UiAction addAndPushButton;

  private TagNameField tagNameField;
  private TextAreaField messageField;
  private CheckboxField gpgSignCheckbox;

  private String tagName;
  private String tagMessage;
  /**
   * Package-visible so OverwriteConfirmTask can set it after the user agrees to overwrite.
   */
  boolean forceOverwrite;
  private boolean pushRequested;
  private boolean gpgSign;

  public AddTagDialog(@Nullable TextSource2 commit, @NotNull TagStore tagStore, @NotNull List existingTags, @Nullable String tooltipText, boolean gpgSignSupported, @NotNull WindowStateProvider settings, @NotNull DialogParent owner) {
    // checkArguments runs as an argument of the super call, so the null checks happen before the
    // base constructor receives the owner.
    super(268437616, describeCommit(commit), "Enter the name of the tag to create. If entering a message, an annotated tag is created.", Icons.getTag(), checkArguments(tagStore, existingTags, settings, owner));
    this.tagStore = tagStore;
    this.existingTags = existingTags;
    this.tooltipText = tooltipText;
    this.gpgSignSupported = gpgSignSupported;
    this.setTitle(BranchStrings.getAddTagText());
    this.affirmativeAction().setName("Add Tag");
    // Both buttons start disabled; setOkEnabled keeps them in step afterwards.
    this.affirmativeAction().setEnabledByUser(false);
    this.addAndPushButton = new AddAndPushButton(this, tooltipText);
    this.addAndPushButton.setName("Add Tag & Push");
    this.addAndPushButton.setEnabledByUser(false);
    this.setSettings("git.tag", 400, 300, settings);
  }

  private static DialogParent checkArguments(TagStore tagStore, List existingTags, WindowStateProvider settings, DialogParent owner) {
    if (tagStore == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (existingTags == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
    } else if (owner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
    } else {
      return owner;
    }
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite) {
    if (composite == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      Composite contentComposite = WidgetFactory.createOutlinedComposite(composite);
      this.tagNameField = new TagNameField("Tag", contentComposite);
      this.tagNameField.setItems(this.existingTags, "");
      // Typed text is sanitized, but while the proposer is active the text is left unchanged.
      final TextKeyHandler proposer = new TagNameProposer(this);
      proposer.bindCombo(this.tagNameField.getCombo());
      this.tagNameField.getCombo().addVerifyListener((event) -> {
        if (!proposer.isActive()) {
          event.text = TagUtils.sanitizeName(event.text);
        }

      });
      this.messageField = new TextAreaField("Annotated Tag Message", true, contentComposite);
      // Each message change re-evaluates whether the signing checkbox can be used.
      this.messageField.addListener((editor) -> {
        this.updateGpgSign();
      });
      if (this.gpgSignSupported) {
        this.gpgSignCheckbox = new CheckboxField("GPG-sign tag", contentComposite);
        this.gpgSignCheckbox.setChecked(true);
      }

      // Run once now, so that with an empty message the checkbox starts disabled.
      this.updateGpgSign();
      CheckingEditorRegistry registry = this.getLog();
      registry.registerCheckingEditor(this.tagNameField, this);
      registry.registerCheckingEditor(this.messageField, this);
      this.tagNameField.applyStyle(this.layout);
      this.messageField.applyStyle(this.layout);
      if (this.gpgSignCheckbox != null) {
        this.gpgSignCheckbox.applyStyle(this.layout);
      }

      // Three columns: a scaled label column, padding and a growing field column; the message
      // label and text area span all three, and the text area gets a scaled row.
      GridLayoutHelper grid = GridLayoutHelper.createGrid(contentComposite);
      grid.addColumnScaled();
      grid.addColumnPadding();
      grid.addColumnGrow();
      grid.placeItem(this.tagNameField, grid.addRowFixed(), 0);
      grid.addColumnFixed();
      grid.placeFull(this.messageField.getLabelControl(), grid.addRowFixed(), 0, 1, 3, false, true, false, false);
      grid.addColumnFixed();
      grid.placeSpan(this.messageField.getTextControl(), grid.addRowScaled(50), 0, 1, 3);
      if (this.gpgSignCheckbox != null) {
        grid.addColumnFixed();
        grid.placeEntrySpan(this.gpgSignCheckbox, grid.addRowFixed(), 0, 1, 3);
      }

      if (contentComposite == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return contentComposite;
      }
    }
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      if (editor == this.tagNameField) {
        // A null name fails the check; a non-null name is passed on to tagStore.addEntry.
        String s = this.tagNameField.getTextOrNull();
        if (s == null) {
          throw new ValidationException2();
        }

        this.tagStore.addEntry(s);
      }

    }
  }

  @Override
  protected void setOkEnabled(boolean enabled) {
    super.setOkEnabled(enabled);
    this.addAndPushButton.setEnabledByUser(enabled);
  }

  @Override
  protected void populate(@NotNull ButtonBar buttonBar) {
    if (buttonBar == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      Label label = buttonBar.addIconLabel(IconRegistry.getInfoSmallIcon());
      // The info icon is visible only when push is unavailable, with the reason as its tooltip.
      if (this.tooltipText != null) {
        label.setToolTipText(this.tooltipText);
      } else {
        label.setVisible(false);
      }

      Button button = buttonBar.addButton(this.affirmativeAction(), ButtonRole.AFFIRMATION);
      this.layout.addButton(button);
      this.layout.addButton(buttonBar.addButton(this.addAndPushButton, ButtonRole.AFFIRMATION));
      buttonBar.addButton(this.cancelAction(), ButtonRole.CANCEL);
      // Enter triggers the plain Add Tag button, not the push variant.
      this.setDefaultButton(button);
    }
  }

  @Override
  protected void onAffirmation() {
    // The plain Add Tag button submits without push; the push button calls submit(true).
    this.submit(false);
  }

  public String getTagName() {
    return this.tagName;
  }

  @Nullable
  public String getTagMessage() {
    return this.tagMessage;
  }

  public boolean isForceOverwrite() {
    return this.forceOverwrite;
  }

  public boolean isPushRequested() {
    return this.pushRequested;
  }

  public boolean isGpgSign() {
    return this.gpgSign;
  }

  /**
   * Signing applies only to annotated tags, so the checkbox is enabled only while the message is
   * non-null.
   */
  private void updateGpgSign() {
    if (this.gpgSignCheckbox != null) {
      boolean enabled = this.messageField.getTextOrNull() != null;
      this.gpgSignCheckbox.setEnabled(enabled);
    }

  }

  void submit(boolean pushRequested) {
    this.pushRequested = pushRequested;
    this.tagName = Assertions.checkNotNull(this.tagNameField.getTextOrNull());
    this.tagMessage = this.messageField.getTextOrNull();
    // Example: with the checkbox checked but the message empty, tagMessage is null and gpgSign
    // becomes false.
    this.gpgSign = this.gpgSignCheckbox != null && this.tagMessage != null && this.gpgSignCheckbox.isChecked();
    // When the name exists, completion waits for the overwrite dialog; declining leaves this
    // dialog open with focus on the name field.
    if (!this.tagStore.hasRemoteBranch(this.tagName)) {
      super.onAffirmation();
    } else {
      this.tagNameField.focus();
      (new CheckboxDialog(BranchStrings.getAddTagText(), "The tag '" + this.tagName + "' already exists. Do you want to overwrite it?", "Click '" + DialogStrings.getCancel() + "' to choose a different tag name.", "Overwrite", true, null, this.getOwner())).show(new OverwriteConfirmTask(this));
    }
  }

  /**
   * Calls the base onAffirmation, which this class overrides with submit; OverwriteConfirmTask
   * uses it to complete without repeating the existence check.
   */
  void superOnAffirmation() {
    super.onAffirmation();
  }

  private static String describeCommit(@Nullable TextSource2 commit) {
    return commit != null ? "Add tag to selected commit" : "Add tag to current HEAD commit";
  }
}
