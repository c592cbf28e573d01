package norterex;

import java.util.Comparator;

/**
 * Orders items by their names.
 */
public class DescriptionComparator implements Comparator {
  /**
   * Shared stateless instance; the constructor is private so all callers use this one.
   */
  public static final DescriptionComparator BY_NAME = new DescriptionComparator();

  private DescriptionComparator() {
  }

  /**
   * Compare two items, simply by their labels.
   */
  public int compareNames(Describable2 item1, Describable2 item2) {
    // Null names are handled by compareNullable, but a null item throws NullPointerException.
    return Comparisons.compareNullable(item1.getDescription(), item2.getDescription());
  }

  /**
   * Compare, for generic use, with raw types.
   */
  @Override
  public int compare(Object item1cast, Object item2cast) {
    // Throws ClassCastException unless both arguments are Describable2.
    Describable2 item1 = (Describable2) item1cast;
    Describable2 item2 = (Describable2) item2cast;
    return compareNames(item1, item2);
  }
}
