/*
 * Shows an error dialog with a title, a wrapped message and the text of a file, plus a Copy button
 * that puts the file's absolute path on the clipboard. The file is read once, in the constructor,
 * so the dialog shows that snapshot even if the file changes later. populate picks the buttons and
 * the default button; createContent builds the panel and places the widgets on a grid.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public final class FileContentDialog extends InternalErrorDialog {

  final File file;
  private final String title;
  private final String message;
  private final String fileContent;

  public FileContentDialog( String title, String message, File file, boolean enableConfirmation, @NotNull DialogParent mon )
  {
    super( 2160, enableConfirmation, mon );

    this.title = title;
    this.message = message;
    this.file = file;

    // Reading here means the file must exist when the dialog is created.
    this.fileContent = TextFiles.readText( file );
  }

  @Override
  protected void populate( @NotNull final ButtonBar dialogArea )
  {
    // A Cancel button exists only when the confirmation panel is enabled; otherwise force exit
    // becomes the default button.
    Button cancelButton = confirmPanel.isEnabled()
        ? dialogArea.addButton( confirmPanel, ButtonRole.CANCEL )
        : null;
    Button forceExitButton = createForceExitButton( dialogArea );

    Button defButton = cancelButton != null ? cancelButton : forceExitButton;
    setDefaultButton( defButton );
  }

  @Override
  @NotNull
  protected Control createContent( @NotNull final Composite container )
  {
    Composite panel = WidgetFactory.createOutlinedComposite( container );

    Control titleLabel = TextControls.createLabel( this.title, UiThread.getEventQueue().getDefaultFont(), panel );
    Control message = TextControls.createWrappedLabel( this.message,
                                                 UiThread.getEventQueue().getSystemFont(),
                                                 400 * DpiUtil.getDpiFactor( panel ),
                                                 panel );

    // The action's button copies the dialog's file path; OpenFolderAction reads the file field for
    // that.
    OpenFolderAction action = new OpenFolderAction( this, "Copy", panel );
    Button button = ActionWidgets.createButton( action, panel );
    MnemonicAssigner.createGroup().addButton( button );

    Text errorMessages = new Text( panel, SWT.BORDER | SWT.READ_ONLY );
    errorMessages.setText( this.fileContent );

    {
      // Columns and rows alternate between content and spacing, so widgets are placed only at
      // indices 0, 2 and 4.
      GridLayoutHelper grid = GridLayoutHelper.createGrid( panel );
      grid.addColumnScaled();
      grid.addColumnMargin();
      grid.addColumnGrow();
      grid.addColumnPadding();
      grid.addColumnScaled();
      grid.addRowFixed();
      grid.addSectionGapRow();
      grid.addRowFixed();
      grid.addSectionGapRow();
      grid.addRowFixed();

      Control errorIcon = WidgetFactory.createImageLabel( IconRegistry.getErrorIcon(), panel );
      grid.placeFull( errorIcon, 0, 0, 5, 1, true, true, false, true );
      grid.placeSpan( titleLabel, 0, 2, 1, 3 );
      grid.placeSpan( message, 2, 2, 1, 3 );
      grid.placeFull( errorMessages, 4, 2, 1, 1, false, true, false, true );

      grid.place( button, 4, 4 );
    }

    return panel;
  }
}
