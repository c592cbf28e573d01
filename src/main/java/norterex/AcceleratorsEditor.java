/*
 * Adapts the shared accelerator editor to the customize dialog by sending its status messages to
 * the dialog's detail text.
 */
package norterex;

class AcceleratorsEditor extends AcceleratorEditor
{
  AcceleratorsEditor(CustomizeAcceleratorsDialog dialog, MenuBuilder2 menuBuilder, ActionRegistry2 actionRegistry, DialogParent parent)
  {
    super(menuBuilder, actionRegistry, parent);
    this.dialog = dialog;
  }

  @Override
  protected void setMessage(String s)
  {
    dialog.setDetail(s);
  }

  final CustomizeAcceleratorsDialog dialog;
}
