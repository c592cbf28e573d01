/*
 * Dialog that asks how to resolve a submodule conflict: leave the submodule pointer as it is, or
 * check out and point to the 'theirs' version. The two radio buttons share one selection group,
 * with 'leave' preselected. onAffirmation records whether 'theirs' was chosen, so callers read
 * isTheirsSelected after the dialog closes.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ResolveSubmoduleDialog extends OptionDialog {

   private RadioButtonField theirsButton;
   private boolean theirsSelected;

   public ResolveSubmoduleDialog(@NotNull DialogParent parent) {
      super(2160, "Resolve Conflict", "Select to which submodule commit you want to resolve.", parent);
      if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.setTitle(ResolveTexts.resolveName());
         this.affirmativeAction().setName(ResolveTexts.resolveTitle());
      }
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Composite content = WidgetFactory.createOutlinedComposite(parent);
         SelectionGroup group = new SelectionGroup();
         // The 'leave' button is not stored in a field; with two exclusive choices, the state of
         // the 'theirs' button alone decides the result.
         RadioButtonField leaveButton = new RadioButtonField("Leave submodule pointer as is", group, content);
         this.theirsButton = new RadioButtonField("Check out and set submodule pointer to 'theirs' version", group, content);
         // Preselecting 'leave' means that confirming without any change keeps the pointer as it
         // is.
         leaveButton.onSelected();
         leaveButton.applyStyle(this.layout);
         this.theirsButton.applyStyle(this.layout);
         GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
         layout.addColumnScaled();
         layout.addRowFixed();
         layout.addColumnFixed();
         layout.addRowFixed();
         layout.placeRef(leaveButton, 0, 0);
         layout.placeRef(this.theirsButton, 2, 0);
         if(content == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return content;
         }
      }
   }

   @Override
   protected void onAffirmation() {
      // Captured before the base class handles affirmation; if this method never runs, the flag
      // stays false.
      this.theirsSelected = this.theirsButton.isSelected();
      super.onAffirmation();
   }

   public boolean isTheirsSelected() {
      return this.theirsSelected;
   }
}
