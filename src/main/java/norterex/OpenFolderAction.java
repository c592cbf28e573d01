/*
 * A UI action that copies the dialog file's absolute path to the clipboard of the display owning
 * the given composite.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class OpenFolderAction extends UiAction
{
  final FileContentDialog dialog;
  final Composite composite;

  OpenFolderAction( FileContentDialog dialog, String name, Composite composite )
  {
    super( name );
    this.dialog = dialog;
    this.composite = composite;
  }

  @Override
  protected void executeAction()
  {
    DpiUtil.copyToClipboard(dialog.file.getAbsolutePath(),composite.getDisplay());
  }
}
