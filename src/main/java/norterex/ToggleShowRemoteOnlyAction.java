/*
 * Toggles showing remote-only branches: it flips options.showRemoteOnly, saves it in the settings,
 * then fires branches.showRemoteOnly after the field already holds the new value.
 */
package norterex;

final class ToggleShowRemoteOnlyAction extends UiAction
{
  final Settings settings;
  final EventBus commandHandler;
  final BranchTreeBuilder options;

  public ToggleShowRemoteOnlyAction( final BranchTreeBuilder options, final Settings settings, final EventBus commandHandler )
  {
    this.options = options;
    this.settings = settings;
    this.commandHandler = commandHandler;
    this.setSelectable(true);
    this.setSelected(options.showRemoteOnly);
  }

  @Override
  protected void executeAction()
  {
    this.options.showRemoteOnly = !this.options.showRemoteOnly;
    this.settings.setBoolean("branches.git.flow.showRemoteOnly", this.options.showRemoteOnly);
    this.commandHandler.fireEvent("branches.showRemoteOnly");
  }
}
