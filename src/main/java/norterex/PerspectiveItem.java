/*
 * Radio-style menu action for one perspective id: it shows as selected while the owner's current
 * id matches, and running it asks the owner to activate that perspective.
 */
package norterex;

import java.util.Objects;

class PerspectiveItem extends UiAction {
   
   private final String perspectiveId;
   final PerspectiveManager owner;
   
   public PerspectiveItem(PerspectiveManager owner, String perspectiveId) {
      this.owner = owner;
      this.perspectiveId = perspectiveId;
      setSelectable(true);
      setRadioStyle(true);
      refresh();
   }
   
   public void refresh() {
      setSelected(Objects.equals(owner.currentId, perspectiveId));
   }
   
   @Override
   protected void executeAction() {
      owner.activatePerspective(perspectiveId);
   }
}
