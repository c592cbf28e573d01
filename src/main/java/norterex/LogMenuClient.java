/*
 * Blame panel whose context menu gets the owner's log entry first, when one applies, ahead of the
 * entries from the inherited menu provider.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.List;

class LogMenuClient extends BlameViewPanel
{
  final LicenseDialog owner;

  LogMenuClient(LicenseDialog owner, Services services, Charset charset, DialogParent parent)
  {
    super(services, charset, parent);
    this.owner = owner;
  }

  @Override
  protected BlameMenuProvider createContextMenu() {
    // The inherited provider is kept and called last from the wrapper.
    final BlameMenuProvider filler = super.createContextMenu();
    return new BlameMenuProvider()
    {
      @Override
      public void fillMenu(MenuBuilder menu, List selectors) {
        UiAction action = LicenseDialog.logMenuItemFor(LogMenuClient.this.owner, selectors);
        if (action != null) {
          menu.add(action);
        }
        menu.refreshDirty();
        filler.fillMenu(menu, selectors);
      }
    };
  }
}
