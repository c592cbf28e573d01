/*
 * Toggles compact sectioning: it flips the shared options field, stores the new value in the
 * settings, then fires branches.sectionize, so handlers that read the options see the new value.
 */
package norterex;

final class ToggleCompactSectionsAction extends UiAction
{
  final Settings settings;
  final EventBus commandHandler;
  final BranchTreeBuilder options;

  public ToggleCompactSectionsAction( final BranchTreeBuilder options, final Settings settings, final EventBus commandHandler )
  {
    this.options = options;
    this.settings = settings;
    this.commandHandler = commandHandler;
    this.setSelectable(true);
    // Usable only while sectioning is on; the checked state starts from the current option.
    this.setEnabledByUser(options.sectionize);
    this.setSelected(options.sectionizeCompact);
  }

  @Override
  protected void executeAction()
  {
    this.options.sectionizeCompact = !this.options.sectionizeCompact;
    this.settings.setBoolean("branches.git.sectionize.compact", this.options.sectionizeCompact);
    this.commandHandler.fireEvent("branches.sectionize");
  }
}
