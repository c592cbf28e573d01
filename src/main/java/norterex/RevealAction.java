/*
 * Button action that hands the settings directory to the given FileRevealer when pressed; handling
 * a failed reveal is left to the revealer, such as RevealSettingsAction.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.graphics.Image;

class RevealAction extends ImageAction {
  final FileRevealer revealAction;
  final File settingsDir;
  final AboutPanel panel;


  RevealAction(AboutPanel panel, Image image, String title, FileRevealer revealAction, File settingsDir) {
    super(image, title);
    this.panel = panel;
    this.revealAction = revealAction;
    this.settingsDir = settingsDir;
  }


  @Override
  protected void perform() {
    revealAction.reveal(settingsDir);
  }

}
