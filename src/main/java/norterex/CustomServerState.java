/*
 * Reports the custom-server section as expanded only while its checkbox is checked, so the
 * resizing holder can show or hide it.
 */
package norterex;

class CustomServerState extends ResizingControlHolder
{
  final GitLabAccountPanel panel;

  CustomServerState(GitLabAccountPanel owner)
  {
    this.panel = owner;
  }

  @Override
  protected boolean isExpanded()
  {
    return this.panel.customServerCheckbox.isChecked();
  }
}
