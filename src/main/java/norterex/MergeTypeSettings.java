/*
 * Persistable section holding one MergeType value. readFrom loads it from the "mergeType" key
 * through SettingsCodec, passing the current value as the fallback, and getMergeType returns it.
 * The value is null before readFrom runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeTypeSettings implements Persistable {

  private MergeType mergeType;

  public MergeType getMergeType() {
    return mergeType;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) {
    if (writer == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    // Nothing is written.
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    mergeType = (MergeType) SettingsCodec
        .readEnumValueOfClass(reader, "mergeType", mergeType, MergeType.class);
  }
}
