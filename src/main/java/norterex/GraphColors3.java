/*
 * Supplies theme colors for branch labels and a dot style for each commit row of a graph. init
 * must run before colorFor or defaultColor, because every color field stays null until then.
 * dispose does nothing, so this class never releases those colors. classifyRef chooses a dot shape
 * from row properties in a fixed priority, and createRenderer forwards to it after casting the
 * key.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class GraphColors3 implements ColorProvider3, GraphColorSource {
   private Color tagColor;
   private Color localBranchColor;
   private Color remoteBranchColor;
   private Color otherBranchColor;
   private Color headArrowColor;

   @Override
   public void init(Display display) {
      // Each of the five colors is looked up by its theme key for the given display; these fields
      // are the class's only state.
      this.tagColor = ThemeHelper.requireThemeColor("graph.tag", display);
      this.localBranchColor = ThemeHelper.requireThemeColor("graph.branch.local", display);
      this.remoteBranchColor = ThemeHelper.requireThemeColor("graph.branch.remote", display);
      this.otherBranchColor = ThemeHelper.requireThemeColor("graph.branch.other", display);
      this.headArrowColor = ThemeHelper.requireThemeColor("graph.headarrow", display);
   }

   @Override
   public void dispose() {
   }

   @Override
   public Color colorFor(ColorSource source) {
      // The cast requires every source passed here to be a BranchListItem; any other type throws
      // ClassCastException.
      BranchListItem branch = (BranchListItem)source;
      if (branch.getBranch().isTag()) {
         return this.tagColor;
      } else {
         // Tags are handled above. Mergeable is tested before head-only, so a label that is both
         // gets the remote color.
         return branch.isMergeable() ? this.remoteBranchColor : (branch.isHeadOnly() ? this.localBranchColor : this.otherBranchColor);
      }
   }

   @Override
   public Color defaultColor() {
      // The head-arrow color is what this provider reports as its default.
      return this.headArrowColor;
   }

   @NotNull
   public DotStyle classifyRef(@NotNull LogCommitRow row) {
      if (row == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         DotStyle result;
         // Priority order: stash info gives BARS, then any ref gives PIE, then the note's own
         // style, then hidden rows get LINE, and everything else gets CIRCLE. For example, a stash
         // row that also carries a ref still gets BARS.
         if (row.getStashInfo() != null) {
            result = DotStyle.BARS;
            if (result == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return result;
            }
         } else if (row.hasRef()) {
            result = DotStyle.PIE;
            if (result == null) {
               throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
               return result;
            }
         } else {
            SnapshotSource snapshot = row.getNote();
            if (snapshot != null) {
               // When a note exists, it alone decides the style; a null style from it throws
               // IllegalStateException.
               result = snapshot.getSnapshot();
               if (result == null) {
                  throw new IllegalStateException(String.format("@NotNull method must not return null"));
               } else {
                  return result;
               }
            } else if (row.isHidden()) {
               result = DotStyle.LINE;
               if (result == null) {
                  throw new IllegalStateException(String.format("@NotNull method must not return null"));
               } else {
                  return result;
               }
            } else {
               result = DotStyle.CIRCLE;
               if (result == null) {
                  throw new IllegalStateException(String.format("@NotNull method must not return null"));
               } else {
                  return result;
               }
            }
         }
      }
   }

   @Override
   @NotNull
   public DotStyle createRenderer(@NotNull RowKey key) {
      if (key == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // The cast requires the key to be a LogCommitRow.
         DotStyle result = this.classifyRef((LogCommitRow)key);
         if (result == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return result;
         }
      }
   }
}
