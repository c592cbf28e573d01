/*
 * A toggle for showing removed or missing source files of detected renames. It is bound to the
 * model's rename-sources flag and enabled for working tree or index anchors.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

final class ShowRenameSourceFilesAction extends ShowFilesAction {
  ShowRenameSourceFilesAction(String title, Image icon, String toolTip, FilesViewModel settings, ListenerList platformListeners) {
    super(title, icon, toolTip, settings, platformListeners);
  }

  @Override
  protected boolean acceptsStatus(RevisionTarget anchorType) {
    // Any other anchor, including null, disables the action.
    return anchorType == RevisionTarget.WORKING_TREE || anchorType == RevisionTarget.INDEX;
  }

  @Override
  protected boolean readValue(FilesViewModel settings) {
    return settings.isShowRenameSources();
  }

  @Override
  protected void writeValue(FilesViewModel settings, boolean selected) {
    settings.setShowRenameSources(selected);
  }

  @Override
  public void notifyChanged(Object o) {
    super.onModelChanged((FilesViewModel) o);
  }
}
