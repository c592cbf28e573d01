/*
 * Option dialog that asks for a new stash message. The constructor keeps the current message.
 * createContent builds a single labelled text area pre-filled with it, and onAffirmation copies
 * the edited text back, so getMessage returns the new value when RenameStashTask reads it.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameStashDialog extends OptionDialog {

   private TextAreaField messageField;
   private String message;

   public RenameStashDialog(@Nullable String message, @NotNull WindowStateProvider owner, @NotNull DialogParent parent) {
      super(268437616, "Rename Stash", "Enter the new message for the stash", parent);
      if(owner == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.message = message;
         this.setTitle(StashTexts.renameName());
         this.affirmativeAction().setName("Rename");
         // Window settings are stored through owner under the key "git.stashRename".
         this.setSettings("git.stashRename", 500, owner);
      }
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Composite content = WidgetFactory.createOutlinedComposite(parent);
         this.messageField = new TextAreaField("Message", true, true, content);
         this.messageField.setPreferredSize(new Point(300, 75));
         // Pre-fills the field with the message given to the constructor, which may be null.
         this.messageField.setValue(this.message);
         this.messageField.applyStyle(this.layout);
         // The label gets a fixed row and the text area a scaled row, so extra height goes to the
         // text area and not to the label.
         GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
         layout.addColumnGrow();
         int index = layout.addRowFixed();
         layout.placeFull(this.messageField.getLabelControl(), index, 0, 1, 1, true, true, true, false);
         layout.addColumnFixed();
         index = layout.addRowScaled();
         layout.place(this.messageField.getLayoutControl(), index, 0);
         if(content == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return content;
         }
      }
   }

   @Override
   protected void onAffirmation() {
      // The text is captured before delegating to the base class, so getMessage already holds the
      // edited text once affirmation completes.
      this.message = this.messageField.getTextOrNull();
      super.onAffirmation();
   }

   @Nullable
   public String getMessage() {
      // Until the dialog is affirmed, this returns the message passed to the constructor.
      return this.message;
   }

}
