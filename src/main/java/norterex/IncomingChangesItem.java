/*
 * Details extension for refs with incoming changes. It adds one text line to a details list and
 * writes an orange marker after a ref name. All of its wording comes from different entries of the
 * LabelSet it is given.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class IncomingChangesItem extends RefDetailsExtension {
   private final LabelSet branchInfo;

   public IncomingChangesItem(@NotNull LabelSet branchInfo) {
      if (branchInfo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.branchInfo = branchInfo;
      }
   }

   @Override
   public void addLines(@NotNull List items, @NotNull DateFormatSource viewSettings) {
      if (items == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (viewSettings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         // The third label is followed directly by "(s)". For example, a third label of "change"
         // gives "Incoming change(s)".
         items.add(RefItem.createTextLine(this.branchInfo.getFirst(), "Incoming " + this.branchInfo.getThird() + "(s)"));
      }
   }

   @Override
   public void write(@NotNull TextAttributes text) {
      if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         // This uses the fifth label, so it can be worded differently from the details line.
         text.appendColored(" (incoming " + this.branchInfo.getFifth() + ")", new ColorSpec(RgbColor.ORANGE));
      }
   }
}
