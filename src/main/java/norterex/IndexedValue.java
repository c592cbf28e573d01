/*
 * Pairs a fixed integer index with a mutable ItemValue that stays null until setValue is called.
 */
package norterex;

public class IndexedValue {
  private final int index;
  private ItemValue value;

  public IndexedValue(final int index) {
    this.index = index;
  }

  public ItemValue getValue() {
    return value;
  }

  public void setValue(final ItemValue value) {
    this.value = value;
  }

  public int getIndex() {
    return index;
  }
}
