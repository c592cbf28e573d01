/*
 * Enables conflict solving when the selection's single status is CONFLICT, and queues a
 * ConflictSolver for the selected changeset on the settings host.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConflictSolverAction extends MercurialActionBase {
   
   
   /**
    * The solver receives the same host it is queued on, so the merge view gets that host too.
    */
   public static void startConflictSolver(Changeset repo, CommandHost executor, CompareViewFactory factory) {
      executor.setRunner(new ConflictSolver(repo, executor, factory));
   }

   private final CompareViewFactory resolver;
   
   private final MercurialViewContext options;

   public ConflictSolverAction(HgRepositorySelection e, CompareViewFactory service, MercurialViewContext accessor) {
      super(e, accessor);
      resolver = service;
      options = accessor;
      refreshEnabled();
   }
   
   @Override
   protected boolean isApplicableTo(@NotNull HgRepositorySelection e) {
      Selection selection = e.getListModel();
      if (selection.isEmpty()) {
         return false;
      }

      return selection.getSingleStatus() == StatusType.CONFLICT;
   }

   
   protected void performOn(@NotNull HgRepositorySelection e) {
      Changeset repo = e.getListModel().getSingleModel();
      
      // getSettings supplies the CommandHost used here.
      startConflictSolver(repo, options.getSettings(), resolver);
   }

}
