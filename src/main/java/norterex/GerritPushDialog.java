/*
 * Dialog that collects push mode (published or draft), an optional topic and the target ref.
 * updateTargets rebuilds the target list from these whenever the mode or the topic changes. On
 * confirmation it keeps a forced ref spec for the chosen target and saves the mode, topic and
 * master preference under gerrit.push settings keys for the next opening.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class GerritPushDialog extends ValidatedDialog {
  private final BranchName branch;
  private final Settings settings;
  private RadioChoice asDraftBox;
  private TextEntryField topicField;
  private ComboBoxField targetField;
  private PushRefSpec result;
  /**
   * True when the last chosen or typed target starts with a master ref; updateTargets then
   * preselects the master target.
   */
  private boolean preferMaster;

  public GerritPushDialog(@NotNull BranchName branch, @NotNull Settings settings, @NotNull DialogParent dialogParent) {
    super(268437600, "Push branch to Gerrit", "Select whether to push as published change ('refs/for/') or as draft ('refs/drafts') and enter an optional topic.",
       Icons.push(), dialogParent);
    this.branch = branch;
    this.settings = settings;
    this.setTitle("Push to Gerrit");
    this.preferMaster = settings.getBoolean("gerrit.push.preferMaster", false);
  }

  @Override
  protected void onAffirmation() {
    String target = this.targetField.getText();
    // Built with createForced from whatever text the target field holds, including text typed by
    // hand.
    this.result = PushRefSpec.createForced(target);
    this.settings.setBoolean("gerrit.push.asDraft", this.asDraftBox.isSecondSelected());
    this.settings.setString("gerrit.push.topic", this.topicField.getTextOrNull());
    // Saved so that the next dialog opens with the master target preselected.
    this.settings.setBoolean("gerrit.push.preferMaster", isPreferMasterRef(target));
    super.onAffirmation();
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);
    ItemGroup group = new ItemGroup();
    this.asDraftBox = RadioChoice.create("Push as", "Published Change", "Draft", group, false, composite);
    this.topicField = new TextEntryField("Topic", false, composite);
    this.targetField = new ComboBoxField("Target", composite);
    // Typing into the target field updates the preference immediately, so a later mode or topic
    // change keeps the user's choice.
    this.targetField.addListener((arg) -> {
      this.preferMaster = isPreferMasterRef(this.targetField.getText());
    });
    GridLayoutHelper helper = GridLayoutHelper.createGrid(composite);
    helper.addColumnScaled();
    helper.addColumnPadding();
    helper.addColumnGrow();
    helper.addRowFixed(0, group);
    int row = helper.getRowCount();
    helper.placeItemSpan(this.asDraftBox, row - 1, 0, 2, 1);
    helper.addRowFixed();
    helper.placeItem(this.topicField, helper.lastRowIndex(), 0);
    helper.addRowFixed();
    helper.placeItem(this.targetField, helper.lastRowIndex(), 0);
    this.asDraftBox.addListener((arg) -> {
      this.updateTargets();
    });
    this.asDraftBox.setSecondSelected(this.settings.getBoolean("gerrit.push.asDraft", false));
    this.topicField.setValue(this.settings.getString("gerrit.push.topic", null));
    this.topicField.addListener((arg) -> {
      this.updateTargets();
    });
    this.topicField.finish();
    // Fills the target list once after the saved mode and topic have been restored.
    this.updateTargets();
    return composite;
  }

  public PushRefSpec getResult() {
    return this.result;
  }

  private void updateTargets() {
    String branchName = this.branch.getTitle();
    String topic = TextUtils.emptyToNull(this.topicField.getTextOrNull());
    // Example: branch "feature", topic "my fix", published mode gives "refs/for/feature/my_fix"
    // and, below, "refs/for/master%topic=my fix"; spaces are replaced only in the branch target.
    String suffix = topic != null ? '/' + topic.replace(' ', '_') : "";
    boolean asDraft = this.asDraftBox.isSecondSelected();
    String prefix = asDraft ? "refs/drafts/" : "refs/for/";
    List targets = new ArrayList();
    targets.add(prefix + branchName + suffix);
    String masterTarget = asDraft ? "refs/drafts/master" : "refs/for/master";
    String masterTargetWithTopic = masterTarget + (topic != null ? "%topic=" + topic : "");
    targets.add(masterTargetWithTopic);
    this.targetField.setItems(targets);
    // The list always holds two entries here, so the field ends up enabled.
    this.targetField.setEnabled(targets.size() >= 2);
    // Without the preference, the field's current text is left unchanged.
    if (this.preferMaster) {
      this.targetField.setText(masterTargetWithTopic);
    }

  }

  /**
   * A prefix match, so master targets carrying a "%topic=" suffix also count.
   */
  private static boolean isPreferMasterRef(@NotNull String ref) {
    return ref.startsWith("refs/for/master") || ref.startsWith("refs/drafts/master");
  }
}
