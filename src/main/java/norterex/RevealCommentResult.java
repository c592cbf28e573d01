package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The UI-thread result for a reveal that failed. It shows an error titled with the action name,
 * names the comment by its title and a date formatted with the action's date settings, and adds
 * the stored text as detail.
 */
class RevealCommentResult implements EdtResult {
   final LogEntry2 comment;
   final String title;
   final JumpToCommitAction jumpAction;

   RevealCommentResult(JumpToCommitAction jumpAction, LogEntry2 comment, String title) {
      this.jumpAction = jumpAction;
      this.comment = comment;
      this.title = title;
   }

   @Override
   public void runInEdt(@NotNull DialogParent dialogParent) {
      if(dialogParent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         // The title field holds the reason passed in, such as the unreachable-anchor text or a
         // wait failure message.
         Dialogs.showErrorAsync(this.jumpAction.getName(), "Comment \'" + CommentUtils.formatTitleWithDate(this.comment, this.jumpAction.viewSettings) + "\' could not be revealed.", this.title, false, dialogParent);
      }
   }
}
