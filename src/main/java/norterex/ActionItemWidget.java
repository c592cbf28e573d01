/*
 * Adapts a RepositoryAction to the ProjectActionBase button and menu machinery. The base class
 * calls the Object-typed hooks, which cast the item to RepositoryNode and forward to the
 * presenter's canExecute, isVisible, getPriority and execute. The constructor binds the presenter
 * to this widget, and the presenter pushes text, tooltip, title and icon through the
 * ButtonPresenter setters. Each of those four properties keeps a base value and an override, and
 * the override reaches the base class whenever it is non-null. A static boolean property decides
 * whether toggle actions run with the node forced to local mode outside the Files view popup.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ActionItemWidget extends ProjectActionBase implements ButtonPresenter {
   /**
    * Shared by all instances and read again on every run, so a changed setting applies to the next
    * run.
    */
   private static final com.miratra.q.core.prop.BooleanProperty forceLocalProperty = new ForceLocalActionsProperty();
   private final RepositoryAction presenter;
   /**
    * Fields come in base/override pairs. One setter fills the base and another fills the override,
    * and the matching refresh method passes the override to the base class if it is non-null, else
    * the base.
    */
   private String baseText;
   private String textOverride;
   private String baseTooltip;
   private String tooltipOverride;
   private String baseTitle;
   private String titleOverride;
   private Image baseIcon;
   private Image iconOverride;

   public ActionItemWidget(RepositoryAction presenter, RepositoryNode node) {
      this(presenter, node, true);
   }

   /**
    * The presenter is bound before registration, and register runs only when refresh is true; the
    * public constructor always passes true.
    */
   protected ActionItemWidget(RepositoryAction presenter, RepositoryNode node, boolean refresh) {
      super(node);
      this.presenter = presenter;
      presenter.setBinding(this);
      if(refresh) {
         this.register();
      }

   }

   protected boolean isVisibleFor(@NotNull RepositoryNode node) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         // The visibility the base class asks for is whether the presenter can execute on the
         // node.
         return this.presenter.canExecute(node);
      }
   }

   protected void runForNode(@NotNull RepositoryNode node) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         Widget widget = this.getCurrentWidget();
         boolean inFilePopup = false;
         if(widget instanceof MenuItem) {
            // A menu marked with the "norterex.filePopup" data key is the Files view popup; items
            // there always follow the file selection.
            inFilePopup = Assertions.checkNotNull(((MenuItem)widget).getParent()).getData("norterex.filePopup") != null;
         }

         // Outside the Files view popup, local actions may be forced onto the entire repository
         if(!inFilePopup && forceLocalProperty.getValue() && this.presenter.isToggle()) {
            node.setForceLocal(true);
         }

         // The finally clears the force-local flag even when execute throws, so the flag does not
         // stay set on the node after this call.
         try {
            this.presenter.execute(node);
         } finally {
            node.setForceLocal(false);
         }

      }
   }

   /**
    * Answers with the presenter's isVisible; computeApplicable routes here.
    */
   protected boolean isSelectedForNode(@NotNull RepositoryNode node) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         return this.presenter.isVisible(node);
      }
   }

   /**
    * Answers with the presenter's priority for the node; countFor routes here.
    */
   protected int getStateForNode(@NotNull RepositoryNode node) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         return this.presenter.getPriority(node);
      }
   }

   @Override
   @Nullable
   public MenuFiller getDetails() {
      // The presenter builds the menu filler, and the result may be null.
      return this.presenter.createMenu();
   }

   @Override
   public void setName(@Nullable String text) {
      this.baseText = text;
      this.refreshText();
   }

   @Override
   public void setIconText(@Nullable String tooltip) {
      this.baseTooltip = tooltip;
      this.refreshTooltip();
   }

   @Override
   public void setIcon(@Nullable Image icon) {
      this.baseIcon = icon;
      this.refreshIcon();
   }

   @Override
   public void setToolTip(@Nullable String title) {
      this.baseTitle = title;
      this.refreshTitle();
   }

   @Override
   public void setSubtitle(@Nullable String text) {
      // Fills the text override; while it is non-null it hides whatever setName stored.
      this.textOverride = text;
      this.refreshText();
   }

   @Override
   public void setTooltip(@Nullable String tooltip) {
      // Fills the title override; while it is non-null it hides whatever setToolTip stored.
      this.titleOverride = tooltip;
      this.refreshTitle();
   }

   @Override
   public void setIconOverride(Image icon) {
      // A null icon clears the override, so the base icon shows again.
      this.iconOverride = icon;
      this.refreshIcon();
   }

   @Override
   public void setLabel(String title) {
      // Fills the tooltip override; while it is non-null it hides whatever setIconText stored.
      this.tooltipOverride = title;
      this.refreshTooltip();
   }

   @Override
   public void contextChanged() {
      super.contextChanged();
      // The base class handles the new context first, then the presenter gets it cast to RepoView;
      // a context of another type throws ClassCastException.
      this.presenter.onShow((RepoView) this.getContext());
   }

   private void refreshText() {
      super.setName(this.textOverride != null?this.textOverride:this.baseText);
   }

   private void refreshTooltip() {
      super.setIconText(this.tooltipOverride != null?this.tooltipOverride:this.baseTooltip);
   }

   private void refreshIcon() {
      super.setIcon(this.iconOverride != null?this.iconOverride:this.baseIcon);
   }

   private void refreshTitle() {
      super.setToolTip(this.titleOverride != null?this.titleOverride:this.baseTitle);
   }

   /**
    * Each of the four Object-typed hooks below rejects null and casts to RepositoryNode, so an
    * item of another type throws ClassCastException.
    */
   @Override
   protected boolean isApplicableTo(@NotNull Object selectable) {
      if(selectable == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         return this.isVisibleFor((RepositoryNode)selectable);
      }
   }

   @Override
   protected int countFor(@NotNull Object item) {
      if(item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         return this.getStateForNode((RepositoryNode)item);
      }
   }

   @Override
   protected boolean computeApplicable(@NotNull Object item) {
      if(item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         return this.isSelectedForNode((RepositoryNode)item);
      }
   }

   @Override
   protected void performOn(@NotNull Object item) {
      if(item == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.runForNode((RepositoryNode)item);
      }
   }
}
