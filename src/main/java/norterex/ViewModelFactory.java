/*
 * Toggle action whose model is the layout model's key structure and whose control holder is the
 * log view's shell holder, both read from the owner on each call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ViewModelFactory extends ToggleAction4 {

  final LogView4 owner;

  ViewModelFactory(LogView4 repositoryPanel) {
    this.owner = repositoryPanel;
  }

  @NotNull
  @Override
  protected ToolBarStructure getToggleModel() {
    return owner.layoutModel.getKeys();
  }

  @NotNull
  @Override
  protected ToolbarFactory getControlHolder() {
    return owner.shellHolder;
  }
}
