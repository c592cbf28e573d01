/*
 * A toggle for showing ignored files, bound to the model's show-ignored flag and enabled only
 * while the anchor is the working tree.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

final class ShowIgnoredFilesAction extends ShowFilesAction {
  ShowIgnoredFilesAction(String title, Image icon, String toolTip, FilesViewModel settings, ListenerList platformListeners) {
    super(title, icon, toolTip, settings, platformListeners);
  }

  @Override
  protected boolean acceptsStatus(RevisionTarget anchorType) {
    return anchorType == RevisionTarget.WORKING_TREE;
  }

  @Override
  protected boolean readValue(FilesViewModel settings) {
    return settings.isShowIgnored();
  }

  @Override
  protected void writeValue(FilesViewModel settings, boolean selected) {
    settings.setShowIgnored(selected);
  }

  /**
   * Calls the inherited onModelChanged directly, with the same cast as the base notifyChanged.
   */
  @Override
  public void notifyChanged(Object o) {
    super.onModelChanged((FilesViewModel) o);
  }
}
