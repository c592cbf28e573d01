/*
 * Connects the shared AbstractField behaviour to a FilterBar. State changes are reported to the
 * bar's filter model, and disposal follows the bar's target.
 */
package norterex;

class FilterBarController extends AbstractField {

  final FilterBar owner;

  FilterBarController(FilterBar owner, SearchBox searchBox, Configurer configurer)
  {
      super(searchBox, configurer);
      this.owner = owner;
  }

  @Override
  public void setEnabled(boolean b) {

      // Sends the current text and the regular-expression setting of the selected options.
      this.owner.filterModel.onStateChanged(this.owner.controller.getText(),
          this.owner.controller.getSelected().isRegularExpressions());
  }

  @Override
  public boolean isDisposed() {
      return this.owner.target.isDisposed();
  }
};
