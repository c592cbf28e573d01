/*
 * A checkable action bound to one key of a FilterState. It starts checked from the stored state,
 * and each run writes the current check to that key and then runs the callback.
 */
package norterex;

public class FilterToggleAction extends UiAction {
   private final String key;
   private final FilterState filterState;
   private final Callback3 callback;

   public FilterToggleAction(String name, String key, FilterState filterState, Callback3 callback) {
      this.setName(name);
      this.key = key;
      this.filterState = filterState;
      this.callback = callback;
      this.setSelectable(true);
      this.setSelected(filterState.isStateEnabled(key));
   }

   @Override
   protected void executeAction() {
      // The state is stored before the callback runs, so the callback sees the new value.
      boolean selected = this.isSelected();
      this.filterState.setState(this.key, selected);
      this.callback.run();
   }
}
