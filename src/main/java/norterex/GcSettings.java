/*
 * Persists the garbage-collection interval in days under the key "gcIntervalDays". Reading keeps
 * the current value when the key is absent, and an interval of zero disables both the loose-object
 * check and the automatic collection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GcSettings implements Persistable {

  private int gcIntervalDays;

  public int getGcIntervalDays() {
    return gcIntervalDays;
  }

  public void setGcIntervalDays(final int gcIntervalDays) {
    this.gcIntervalDays = gcIntervalDays;
  }

  @Override
  public void writeTo(@NotNull final ValueWriter writer) {
    writer.putInt("gcIntervalDays", gcIntervalDays);
  }

  @Override
  public void readFrom(@NotNull final ValueReader reader) throws DataException {
    gcIntervalDays = reader.getInt("gcIntervalDays", gcIntervalDays);
  }

}
