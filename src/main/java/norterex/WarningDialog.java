/*
 * Modal sheet that shows a warning with an icon, title, optional detail text and an optional
 * read-only output pane. An optional "don't show again" checkbox writes suppression for every key
 * in keys. The output pane, and the window-state settings under "output", appear only when the
 * output source reports modifications. populateShell builds the message panel first, then the
 * button bar, and lays both out together.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class WarningDialog extends BaseDialog {
   private final IconLabel           icon;
   private final String              message;
   private final String              detail;
   private final OutputGroup         textSource;
   private final SuppressionStore    dontShowStore;
   /**
    * All these keys are suppressed or restored together by the checkbox; the checkbox label counts
    * them.
    */
   private final Set<String>         keys;

   final Settings _settings;

   public WarningDialog( @NotNull IconLabel owner, String message, String title
                       , @Nullable String detail, OutputGroup textSource, @Nullable SuppressionStore dontShowStore
                       , @NotNull Set<String> keys, @NotNull Settings settings
                       , @NotNull WindowStateProvider windowProvider, @NotNull DialogParent parent) {
      // RESIZE allows the dialog to be enlarged when the output pane is shown.
      super (SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, parent);

      this.detail        = detail;
      this.textSource    = textSource;
      this.message       = title;
      this.icon          = owner;
      this.dontShowStore = dontShowStore;
      this.keys          = keys;
      _settings          = settings;

      setTitle(message);

      // Window state is persisted under "output" only when the output pane will be created, which
      // uses the same isModified check.
      if ( textSource.isModified() ) {
         setSettings( "output", windowProvider);
      }
   }

   @Override
   protected void populateShell( @NotNull Shell shell) {
      Composite parent = WidgetFactory.createOutlinedComposite( shell);
      Control   content = createMessagePanel( parent);

      ButtonBar buttonSet = new ButtonBar(parent);
      // The checkbox appears only with a suppression store. Its label depends on the key count:
      // one key gives "Don't show again for this warning", three give "Don't show again for these
      // 3 warnings".
      if ( this.dontShowStore != null) {
         int       count = this.keys.size();
         StringBuilder builder = new StringBuilder();

         builder.append("Don't show again for ");
         if ( count == 1) {
            builder.append("this warning");
         }
         else {
            builder.append("these ");
            builder.append(count);
            builder.append(" warnings");
         }

         final Button checkBox = buttonSet.addCheckBox(builder.toString());

         MnemonicAssigner.createGroup().addButton( checkBox);

         // Each toggle writes the checkbox's current state to every key, so unchecking restores
         // all of them.
         checkBox.addListener( SWT.Selection, event -> {
            for ( String key:this.keys) {
               this.dontShowStore.setSuppressed( key, checkBox.getSelection());
            }
         });
      }

      // The only button closes the dialog with result -1, has the cancel role and is the default
      // button, so Enter and Escape both close.
      Button button = buttonSet.addButton( new OptionAction(this, DialogStrings.getClose(), -1), ButtonRole.CANCEL);
      setDefaultButton( button);

      // Layout arrangement for dialog
      FormDialog.layoutContentAndButtons( content, buttonSet.getControl(), parent);
   }

   @NotNull
   private Control createMessagePanel( @NotNull Composite shell) {
      // Fixed pixel limits below are multiplied by this DPI factor so the dialog scales with the
      // display.
      int scale = DpiUtil.getDpiFactor(shell);
      Composite content = WidgetFactory.createOutlinedComposite( shell);
      Control titleIcon = this.icon.createIcon( content);
      Control titleText = TextControls.createLabel(this.message, UiThread.getEventQueue().getDefaultFont(), content);
      Control messageText = null;

      if ( this.detail != null) {
         messageText = TextControls.createWrappedLabel(this.detail, UiThread.getEventQueue().getSystemFont(), 0x02bc * scale, content);
      }

      StyledText output = null;

      if ( this.textSource.isModified()) {
         output = createOutputText( scale, content);
      }

      // Three columns: the icon, a margin and a growing text column.
      GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(content);
      layoutHelper.addColumnScaled();
      layoutHelper.addColumnMargin();
      layoutHelper.addColumnGrow();

      // With detail text, the title takes a fixed row and the detail a growing row beneath it in
      // the text column. Without it, the icon and title share a single row.
      if ( messageText != null ) {
         int row = layoutHelper.addRowFixed();
         layoutHelper.addColumnFixed();
         int messageRow = layoutHelper.addRowGrow();
         layoutHelper.placeFull( titleIcon, row, 0, 3, 1, true, false, false, false);
         layoutHelper.placeWithFlags( titleText, row, 2, true, true, false, false);
         layoutHelper.place( messageText, messageRow, 2);
      }
      else {
         layoutHelper.place( titleIcon, layoutHelper.addRowFixed(), 0);
         layoutHelper.placeWithFlags( titleText, layoutHelper.lastRowIndex(), 2, true, true, true, false);
      }

      // The output pane gets its own scaled row below the message, spanning all three columns.
      if ( output != null) {
         layoutHelper.addColumnFixed();
         layoutHelper.placeSpan( output, layoutHelper.addRowScaled(), 0, 1, 3);
      }

      return content;
   }

   private StyledText createOutputText(int scale, Composite parent) {
      StyledText text = WidgetFactory.createStyledText(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);

      text.setFont( UiThread.getEventQueue().getMonospaceFont());
      this.textSource.draw( text);

      // The preferred size is the smaller of the text's natural size and the fixed scaled limits.
      // Short output keeps its natural size, and long output scrolls inside the capped area.
      Point point = Layouts.computeSizeDefault(text);

      Layouts.storePreferredSize( text, new Point( Math.min( 0x02bc * scale, point.x), Math.min( 0x012c * scale, point.y)));

      // Word wrap follows the "output.wordWrap" setting and is off when the setting is absent.
      text.setWordWrap( _settings.getBoolean("output.wordWrap", false));
      text.setMenu(new ContextMenu( text.getShell(), new CopyMenuContributor(this, text)).getMenu());

      return text;
   }
}
