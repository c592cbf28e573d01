package norterex;

import java.util.List;

/**
 * Copies the full commit id of each selected line to the clipboard, one id per line. A line
 * without a commit contributes "<unknown>".
 */
class CopySubjectsAction extends UiAction {
   final List            items;
   final AnnotateFrame   owner;

   CopySubjectsAction( AnnotateFrame owner, String caption, List commits) {
      super( caption);

      this.owner = owner;
      this.items = commits;
   }

   @Override
   @SuppressWarnings( "unchecked")
   protected void executeAction() {
      StringBuilder text = new StringBuilder();

      // The cast is unchecked, so the list given to the constructor must contain only
      // LineHistoryEntry objects.
      for ( LineHistoryEntry item:(List<LineHistoryEntry>)this.items) {
         if ( text.length() > 0) { text.append("\n"); }

         AnnotatedCommit commit = item.getCommit();
         // Hash value
         text.append( commit != null ? ((TextSource2)commit.getId()).getValue() : "<unknown>");
      }

      // Save in clipboard
      DpiUtil.copyToClipboard( text.toString(), this.owner.getShell().getDisplay());
   }
}
