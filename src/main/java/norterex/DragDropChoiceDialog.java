/*
 * Asks the user which of several operations an ambiguous drag-and-drop should run. createContent
 * builds a radio button and a wrapped subtitle label for each ActionDescriptor and records each
 * radio's descriptor in a map. onAffirmation then reads back the selected radio's descriptor
 * before the base dialog handles the affirmation, and callers read the result through getSelected.
 * The OK button is enabled only when at least one descriptor is enabled.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class DragDropChoiceDialog extends OptionDialog {
   private final List descriptors;
   /**
    * Filled by createContent and read by onAffirmation, so the content must be built before an
    * affirmation can pick anything.
    */
   private final Map radioToDescriptor;
   /**
    * Stays null until onAffirmation finds a selected radio.
    */
   private ActionDescriptor selected;

   public DragDropChoiceDialog(@NotNull List descriptors, @NotNull DialogParent parent) {
      super(268437616, "Which operation should be performed?", "Your Drag-and-Drop operation is ambiguous. " + AppLocations.getSecondaryPath() + " distinguishes between dragging the HEAD, a ref or just a commit.", parent);
      if(descriptors == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      } else {
         this.descriptors = descriptors;
         this.radioToDescriptor = new HashMap();
         this.setTitle(DragDropLabel.label());
      }
   }

   @Override
   @NotNull
   protected Control createContent(@NotNull Composite parent) {
      if(parent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         Composite content = WidgetFactory.createOutlinedComposite(parent);
         GridLayoutHelper layout = GridLayoutHelper.createGrid(content);
         layout.addColumnSpacing();
         layout.addColumnGrow();
         // Records whether any descriptor is enabled, which decides whether OK can be pressed.
         boolean anyEnabled = false;
         SelectionGroup group = new SelectionGroup();
         Iterator iterator = this.descriptors.iterator();

         while(iterator.hasNext()) {
            ActionDescriptor descriptor = (ActionDescriptor)iterator.next();
            RadioButtonField radio = new RadioButtonField(descriptor.getTitle(), group, content);
            boolean enabled = descriptor.isEnabled();
            // A radio starts selected when its descriptor is enabled; for a disabled descriptor
            // only the subtitle label is disabled, not the radio.
            radio.setSelected(enabled);
            anyEnabled |= enabled;
            radio.applyStyle(this.layout);
            this.radioToDescriptor.put(radio, descriptor);
            // The radio spans both grid columns on its own fixed row. The subtitle goes into
            // column 1 on the next row, indented by the spacing column added first.
            layout.placeSpan(radio.getControl(), layout.addRowFixed(), 0, 1, 2);
            layout.addColumnFixed();
            // The subtitle wraps at a width of 400 scaled by the display's DPI factor.
            Control label = TextControls.createWrappedLabel(descriptor.getSubtitle(), UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(content), content);
            label.setEnabled(enabled);
            layout.place(label, layout.addRowFixed(), 1);
            // A section gap separates the entries, and none follows the last one.
            if(iterator.hasNext()) {
               layout.addSectionGapRow();
            }
         }

         // With no enabled descriptor, OK stays disabled and the dialog cannot be affirmed.
         this.setOkEnabled(anyEnabled);
         if(content == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return content;
         }
      }
   }

   @Override
   protected void onAffirmation() {
      // HashMap order is unspecified, so if several radios report selected, the last one iterated
      // wins.
      Iterator iterator = this.radioToDescriptor.keySet().iterator();

      while(iterator.hasNext()) {
         RadioButtonField radio = (RadioButtonField)iterator.next();
         if(radio.isSelected()) {
            this.selected = (ActionDescriptor)this.radioToDescriptor.get(radio);
         }
      }

      // The choice is stored before the superclass handles the affirmation.
      super.onAffirmation();
   }

   public ActionDescriptor getSelected() {
      return this.selected;
   }
}
