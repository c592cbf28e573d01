/*
 * Base for the search field, which chooses between a platform search widget and a widget built
 * from parts. initialize must run with a display before create: it checks whether the platform
 * keeps the cancel-icon style on a search text and stores that choice, and a system property can
 * override it. Subclasses build the widgets in createControl and must set textField there. Most
 * other methods act on that field, so they need a control created first. Enablement, action
 * shortcuts, modify listeners and key handling all go to the same text field.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SearchBox {
   /**
    * Set by initialize and read by each later call to create.
    */
   private static boolean useNative;
   /**
    * Set by the subclass in createControl.
    */
   protected Text textField;
   /**
    * Popup source for the search icon; stays null until setListener is called.
    */
   protected PopupMenuShower listener;
   /**
    * Starts enabled; setEnabled ignores calls that do not change it.
    */
   private boolean enabled = true;

   protected abstract Control createControl(@NotNull String message, boolean bordered, int width, @NotNull Composite composite);

   public static void initialize(@NotNull Display display) {
      if (display == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // A short-lived shell and text test the style, and the shell is disposed before the
         // result is used.
         Shell shell = new Shell(display);
         Text temptext = new Text(shell, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
         // If the platform drops the cancel-icon bit from the style, the built-from-parts box
         // becomes the default.
         boolean isNative = (temptext.getStyle() & SWT.ICON_CANCEL) != 0;
         shell.dispose();
         // The ui.search.useNative property overrides the detected default.
         useNative = SystemProps.getBooleanProperty("ui.search.useNative", isNative);
      }
   }

   public static SearchBox create() {
      // Before initialize the flag is false, so the built-from-parts box is used.
      return useNative ? new NativeSearchBox() : new CustomSearchBox();
   }

   protected SearchBox() {
   }

   public final Control createControlWithDefaultWidth(@NotNull String message, boolean bordered, @NotNull Composite composite) {
      if (message == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (composite == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // Default width is 100 times the DPI factor, e.g. 200 at factor 2.
         return this.createWithCombo(message, bordered, 100 * DpiUtil.getDpiFactor(composite), composite);
      }
   }

   public final Control createWithCombo(@NotNull String message, boolean bordered, int width, @NotNull Composite composite) {
      if (message == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (composite == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
      } else {
         Object control;
         // On Mac the control is wrapped in an outlined composite, and both children share cell
         // 0,0 of a one-column, one-row grid.
         if (Platform2.isMac()) {
            Composite outerComposite = WidgetFactory.createOutlinedComposite(composite);
            Control innerControl = this.createControl(message, bordered, width, outerComposite);
            // invisible combo in the same cell gives the field the height of a combo
            Combo combo = new Combo(outerComposite, SWT.READ_ONLY | SWT.BORDER);
            combo.setVisible(false);
            GridLayoutHelper layout = GridLayoutHelper.createGrid(outerComposite);
            layout.addColumnGrow();
            layout.addRowScaled();
            layout.placeFull(combo, 0, 0, 1, 1, false, true, false, true);
            layout.placeFull(innerControl, 0, 0, 1, 1, false, true, false, true);
            control = outerComposite;
         } else {
            control = this.createControl(message, bordered, width, composite);
         }

         // Runs after createControl, which must have set textField; the focus listener goes on the
         // text field, not on any wrapper returned.
         TextFieldSupport.installFocusListener((Control)this.textField);
         return (Control)control;
      }
   }

   @NotNull
   public final Control getTextField() {
      Text text = this.textField;
      if (text == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return text;
      }
   }

   @Nullable
   public final String getText() {
      // Strips space and tab characters as the two flags direct, then turns an empty result into
      // null, so blank input reads as null.
      return TextUtils.emptyToNull(TextUtils.stripChars(this.textField.getText(), " \t", true, false));
   }

   public void setText(@Nullable String text) {
      // A null text is passed on; SearchKeyListener uses it to clear the field.
      TextFieldSupport.setTextAndSelect(text, this.textField);
   }

   public void setListener(@NotNull PopupMenuShower listener) {
      if (listener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.listener = listener;
      }
   }

   protected final boolean isEnabledState() {
      return this.enabled;
   }

   /**
    * Only a real change calls updateEnabledState, so subclass updates run once per change.
    */
   public final void setEnabled(boolean enabled) {
      if (this.enabled != enabled) {
         this.enabled = enabled;
         this.updateEnabledState();
      }
   }

   /**
    * Overrides call this first so the text field's own enablement still follows the flag.
    */
   protected void updateEnabledState() {
      this.textField.setEnabled(this.enabled);
   }

   public final void addAction(@NotNull UiAction action) {
      if (action == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // The action is bound to the text field itself, not to any wrapper.
         ControlHelper.registerAction(action, this.textField);
      }
   }

   public final void focus() {
      this.textField.setFocus();
   }

   public final void addStateListener(@NotNull SearchTextListener stateListener) {
       if (stateListener == null) {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
       } else {
          // Each modification of the text calls stateChanged with no details.
          this.textField.addModifyListener((event) -> {
             stateListener.stateChanged();
          });
       }
   }

   /**
    * One listener handles three event types from the text field and moves focus to the given
    * control.
    */
   public final void attachKeyHandler(Control control) {
      SearchKeyListener keyListener = new SearchKeyListener(this, control);
      this.textField.addListener(31, keyListener);
      this.textField.addListener(2, keyListener);
      this.textField.addListener(1, keyListener);
   }

    /**
     * Matches only the plain arrow: any modifier in stateMask makes this false. Unlike isDownKey
     * it is not final, so a subclass may redefine it.
     */
    boolean isUpKey(Event event) {
        return event.keyCode == SWT.ARROW_UP && event.stateMask == 0;
    }

    final boolean isDownKey(Event event) {
        return event.keyCode == SWT.ARROW_DOWN && event.stateMask == 0;
    }
}
