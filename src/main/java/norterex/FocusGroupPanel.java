package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * An {@link OptionItem} that changes selection when user enters or leaves controls within.
 * If you have multiple controls like radio button + text field,
 * register them all with {@link #focusComponents()}.
 */
public abstract class FocusGroupPanel extends OptionItem {
   
   private final FocusTracker focusGroup;
   
   /**
    * Components that enable this group when focused.
    */
   protected abstract Set focusComponents();
   
   protected FocusGroupPanel(@NotNull  String name, @NotNull String label, @NotNull FocusTracker focusGroup) {
      super(name, label);
      this.focusGroup = focusGroup;
   }
   
   @Override
   protected void onInit() {
      super.onInit();
      // Registration needs the focus components, so it happens in onInit and not in the
      // constructor.
      focusGroup.register(this::setChecked, getName(), focusComponents(), extraFocusComponents());
   }
   
   protected Set extraFocusComponents() {
      return Collections.emptySet();
   }
   
   @Override
   protected void disposeControl(Control control) {
      Set focusComponents = focusComponents();
      // With exactly one focus component, that control takes focus; only when setFocus fails does
      // the default handling run.
      if (focusComponents.size() == 1) {
         // with a single focus component, focus it instead of the given control
         Control onlyControl = (Control)focusComponents.iterator().next();
         if (onlyControl.setFocus()) return;
      }
      super.disposeControl(control);
   }
}
