package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers when collect was last called; null until the first collect or a stored value is read.
 */
public final class LastOkTimeSettings implements Persistable, Collector {
   private Date lastOkTime;

   public Date getTimestamp() {
      return this.lastOkTime;
   }

   public void collect() {
      this.lastOkTime = new Date();
   }

   public void writeTo(@NotNull ValueWriter pWriter) {
      SettingsCodec.writeDate(pWriter, "lastKnownTimeWhereRepositoryWasOK", this.lastOkTime);
   }

   public void readFrom(@NotNull ValueReader pReader) throws DataException {
      // Keeps the current value when the key is absent.
      this.lastOkTime = SettingsCodec.readDate(pReader, "lastKnownTimeWhereRepositoryWasOK", this.lastOkTime);
   }
}
