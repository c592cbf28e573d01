/*
 * Toggles showing tracked branches: it flips options.showTracked, saves the value in the settings,
 * then fires branches.showTracked once the field has changed.
 */
package norterex;

final class ToggleShowTrackedAction extends UiAction
{
  final Settings settings;
  final EventBus commandHandler;
  final BranchTreeBuilder options;

  public ToggleShowTrackedAction( final BranchTreeBuilder options, final Settings settings, final EventBus commandHandler )
  {
    this.options = options;
    this.settings = settings;
    this.commandHandler = commandHandler;
    setSelectable(true);
    setSelected(options.showTracked);
  }

  @Override
  protected void executeAction()
  {
    this.options.showTracked = !this.options.showTracked;
    this.settings.setBoolean("branches.git.showTracked", this.options.showTracked);
    this.commandHandler.fireEvent("branches.showTracked");
  }
}
