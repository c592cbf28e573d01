/*
 * Persisted comparison preferences: the chosen compare type and whether a type is picked
 * automatically, stored under fixed keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CompareSettings implements Persistable {
   private CompareType compareType;
   private boolean selectAutomatically = true;

   public @NotNull CompareType getCompareType() {
      // An unset type is filled in lazily with WORKING_TREE_VS_INDEX, so callers of the getter
      // never see null.
      if (this.compareType == null) {
         this.compareType = CompareType.WORKING_TREE_VS_INDEX;
      }
      return this.compareType;
   }

   public void setCompareType(final @NotNull CompareType compareType) {
      this.compareType = compareType;
   }

   public boolean isSelectAutomatically() {
      return this.selectAutomatically;
   }

   public void setSelectAutomatically(final boolean selectAutomatically) {
      this.selectAutomatically = selectAutomatically;
   }

   @Override
   public void writeTo(final @NotNull ValueWriter writer) {
      SettingsCodec.writeEnumValue(writer, "compareType", this.compareType);
      writer.putBoolean("selectCompareTypeAutomatically", this.selectAutomatically);
   }

   @Override
   public void readFrom(final @NotNull ValueReader reader) throws DataException {
      // The current field values act as defaults, so missing keys leave them unchanged; a stored
      // type is matched against CompareType.VALUES.
      this.compareType = (CompareType)SettingsCodec.readEnumValueFromList(reader, "compareType", this.compareType, CompareType.VALUES);
      this.selectAutomatically = reader.getBoolean("selectCompareTypeAutomatically", this.selectAutomatically);
   }
}
