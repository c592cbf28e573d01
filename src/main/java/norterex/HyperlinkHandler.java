/*
 * Handles hyperlinks in the annotation by selecting the matching commit in the frame's commit
 * combo. The clicked object must be a TextSource2 commit id. Nothing happens when the frame has no
 * combo.
 */
package norterex;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

class HyperlinkHandler implements HyperlinkListener {
   final AnnotateFrame   owner;

   HyperlinkHandler( AnnotateFrame owner) {
      this.owner = owner;
   }

   public void removeRevision( @NotNull TextSource2 id) {
      if ( this.owner.panel != null) {
         // Iterates over a copy, so the loop never walks the panel's own item list while select
         // runs. Every commit whose id equals the link is selected in turn.
         for ( AnnotatedCommit commit:new ArrayList<AnnotatedCommit>(this.owner.panel.getItems())) {
            if ( ((TextSource2)commit.getId()).equals( id)) {
               this.owner.panel.select( commit);
            }
         }
      }
   }

   @Override
   public void hyperlinkClicked( @NotNull Object link) {
      removeRevision( (TextSource2)link);
   }
}
