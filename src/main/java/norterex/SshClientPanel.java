package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.miratra.dvcs.transport.ssh.SshLocations;

public final class SshClientPanel {
   private RadioButtonField systemClientPanel;
   private RadioButtonField builtInPanel;

   /**
    * Only valid after createPanel, before which both fields are null.
    */
   public boolean isBuiltIn() {
      return this.builtInPanel.isSelected();
   }

   public Control getControl() {
      return this.builtInPanel.isSelected() ? this.builtInPanel.getControl() : this.systemClientPanel.getControl();
   }

   public void select(boolean pBuiltIn) {
      if (pBuiltIn) {
         this.builtInPanel.onSelected();
      } else {
         this.systemClientPanel.onSelected();
      }

   }

   public GridLayoutHelper createPanel(Composite pParent) {
      SelectionGroup selectionGroup = new SelectionGroup();
      this.systemClientPanel = new RadioButtonField(SshClientTexts.getSystemOptionLabel(), selectionGroup, pParent);
      this.builtInPanel = new RadioButtonField(SshClientTexts.getBuiltInOptionLabel(), selectionGroup, pParent);
      // preselect the system client when an existing SSH setup is found
      if (SshLocations.getUserSshDir().exists()) {
         this.systemClientPanel.onSelected();
      } else {
         this.builtInPanel.onSelected();
      }

      // Alternating fixed rows hold the options and their hints; the hints go in column 1,
      // indented by the spacing column.
      GridLayoutHelper grid = new GridLayoutHelper(pParent);
      grid.addColumnSpacing();
      grid.addColumnGrow();
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowFixed();
      grid.placeRefSpan(this.systemClientPanel, 0, 0, 1, 2);
      grid.place(TextControls.createLabel(SshClientTexts.getBuiltInCons(), UiThread.getEventQueue().getSmallFont(), pParent), 2, 1);
      grid.placeRefSpan(this.builtInPanel, 4, 0, 1, 2);
      grid.place(TextControls.createLabel(SshClientTexts.getBuiltInPros(), UiThread.getEventQueue().getSmallFont(), pParent), 6, 1);
      return grid;
   }

   /**
    * Passes both options to the assigner.
    */
   public void save(MnemonicAssigner pAssigner) {
      this.systemClientPanel.applyStyle(pAssigner);
      this.builtInPanel.applyStyle(pAssigner);
   }
}
