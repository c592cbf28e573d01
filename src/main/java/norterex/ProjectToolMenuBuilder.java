/*
 * Tool menu builder that hands each tool setting to the log view's createSessionTask to build the
 * menu item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProjectToolMenuBuilder extends ToolMenuBuilder {
  final LogView4 outer;

  ProjectToolMenuBuilder(LogView4 repositoryPanel, ToolRegistry registry) {
    super(registry);
    this.outer = repositoryPanel;
  }

  @Override
  protected ContextAction createToolItem(@NotNull EditorSetting setting) {
    return outer.createSessionTask(setting);
  }
}
