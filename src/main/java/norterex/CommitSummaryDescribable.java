/*
 * Contract for objects that describe a pull-request binding: its PrItem, header text, body text
 * and plain text. writeSummary is a static helper that writes a one-line summary straight from a
 * PrItem. An incoming item is shown as "provider/source ⇒ target" and an outgoing one as "to
 * provider/target". Either form is followed by ": " and a shortened description.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommitSummaryDescribable {
   @NotNull
   PrItem getContext();

   void writeHeader(@NotNull TextAttributes text, @NotNull DateFormatSource dateKind);

   void writeBody(@NotNull TextAttributes text, @NotNull DateFormatSource dateKind);

   @Nullable
   String getText();

   static void writeSummary(@NotNull PrItem binding, @NotNull TextAttributes text) {
      if (binding == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         boolean isIncoming = binding.isActive();
         CommitAnchor commitData = binding.getAnchor();
         PullRequestBase act = commitData.getCommitRef();
         // The incoming form needs both ends because the source can be in another repository. The
         // outgoing form names only the destination.
         if (isIncoming) {
            ActivityKind commitSource = commitData.getRemote();
            text.appendColored(commitSource.getProvider().getName() + "/" + commitSource.getRef().getLabel() + " \u21d2 " + act.getRef().getLabel(), Themes.info);
         } else {
            text.appendColored("to " + act.getProvider().getName() + "/" + act.getRef().getLabel(), Themes.info);
         }

         text.appendColored(": ", Themes.info);
         // The description is shortened by TextSummary so the summary stays on one line.
         text.setLinkData(TextSummary.summarizeShort(commitData.getDescription()));
      }
   }
}
