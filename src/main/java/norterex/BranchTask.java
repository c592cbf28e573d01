/*
 * Runs a configured external tool as a Mercurial action. The constructor builds the tool
 * invocation, names the action by resolving variables in the setting's name, sets its keystroke
 * and registers it. Each applicability check reinitializes the shared invocation from the current
 * selection, and performOn runs it as last initialized.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BranchTask extends MercurialActionBase {

  private final ToolInvocation invocation;

  public BranchTask(EditorSetting setting, HgRepositorySelection selection, MercurialViewContext viewCtx,
                    RemoteCatalog remoteCfg) {
    super(selection, viewCtx);
    ToolPathConverter cfg = new ToolPathConverter();
    invocation = ToolInvocation.create(setting, viewCtx.getSettings(), remoteCfg,
                                       cfg, viewCtx.getDialogParent());
    // The name is resolved once, here, so later selection changes do not rename the action.
    setName(invocation.resolveVariables(setting.getName()));
    setKeystroke(setting.getKeystroke());
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
    CommitSelection commitSelection = selection.getDirectoryModel();
    Selection itemSelection = selection.getListModel();
    RevisionSelection revsel = selection.getState();
    // Passes the single directory, the first revision and the list items, with the remaining four
    // inputs null. The invocation keeps this state, so performOn runs whatever the latest check
    // prepared.
    invocation.initialize(commitSelection.getSingle(), revsel.first(), itemSelection.getItems(),
                          null, null, null, null);
    return invocation.isValid();
  }

  @Override
  protected void performOn(@NotNull HgRepositorySelection selection) {
    invocation.run();
  }

}
