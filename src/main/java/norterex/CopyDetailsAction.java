/*
 * Clipboard action that writes one tab-separated line per selected LineHistoryEntry. The fields
 * are short SHA, an "M" when the entry has a replaced line, author, formatted date, trimmed
 * summary and line text. An entry without a commit gets five placeholder fields instead, so the
 * column count stays the same. For two entries the result is two lines joined by a single newline,
 * with no trailing newline.
 */
package norterex;

import java.util.List;

class CopyDetailsAction extends UiAction {
   final List            items;
   final AnnotateFrame   owner;

   CopyDetailsAction( AnnotateFrame owner, String caption, List commits) {
      super( caption);

      this.owner = owner;
      this.items = commits;
   }

   @Override
   @SuppressWarnings( "unchecked")
   protected void executeAction() {
      StringBuilder text = new StringBuilder();

      // The raw list must contain only LineHistoryEntry objects, or this unchecked cast fails
      // inside the loop.
      for ( LineHistoryEntry item:(List<LineHistoryEntry>)this.items) {
         if ( text.length() > 0) { text.append("\n"); }

         AnnotatedCommit commit = item.getCommit();

         if ( commit != null) {
            text.append( ShortSha.shortenSource((TextSource2)commit.getId()));               // sha
            text.append( "\t");
            text.append( item.getReplacedLine() != null ? "M" : "");  // modified marker
            text.append( "\t");
            text.append( commit.getAuthor());                        // author
            text.append( "\t");
            // Dates use the owning frame's dateFormat, so the output matches the format shown in
            // the view.
            text.append( this.owner.dateFormat.format(commit.getDate()));// date
            text.append( "\t");
            text.append( TextUtils.trimToEmpty( commit.getSummary()));// commit summary
         }
         else { text.append( "<unknown>\t\t<unknown>\t<unknown>\t<unknown>"); }
         text.append( "\t");

         text.append( item.getLineText());                               // annotation
      }

      // Save in clipboard
      DpiUtil.copyToClipboard( text.toString(), this.owner.getShell().getDisplay());
   }
}
