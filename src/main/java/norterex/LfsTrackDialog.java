package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks which file pattern Git LFS should track; when the selected files share an extension the
 * pattern is prefilled with it. getPattern returns the entered text after confirmation.
 */
final class LfsTrackDialog extends OptionDialog {

   private final Collection files;
   private TextEntryField patternField;
   private String pattern;

   public LfsTrackDialog(@NotNull Collection files, @NotNull DialogParent parent) {
      super(268437616, "LFS Track", "Enter the pattern of the files to be tracked by Git LFS", parent);
      this.files = files;
      this.setTitle("LFS Track");
      this.affirmativeAction().setName("Track");
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      Composite content = WidgetFactory.createOutlinedComposite(parent);
      this.patternField = TextEntryField.createSingleLine("Pattern", content);
      // The selected file items hand on their paths, as for Ignore.
      List paths = new ArrayList();
      for (ItemDetail item : (Collection<ItemDetail>) this.files) {
         paths.add(item.getPath());
      }
      this.patternField.setValue(CopyUtil.commonPattern(paths));
      this.patternField.applyStyle(this.layout);
      // Label, padding and the growing field, as the other single-field dialogs place them.
      GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnGrow();
      layout.addRowFixed();
      layout.placeItem(this.patternField, 0, 0);
      return content;
   }

   @Override
   protected void onAffirmation() {
      this.pattern = this.patternField.getTextOrNull();
      // An empty pattern keeps the dialog open on its field.
      if (this.pattern == null) {
         this.patternField.focus();
         return;
      }
      super.onAffirmation();
   }

   @Nullable
   public String getPattern() {
      return this.pattern;
   }
}
