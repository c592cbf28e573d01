/*
 * Orders nodes by the names their NameProvider returns, using the natural string comparison;
 * compareNames exposes the same ordering for plain strings.
 */
package norterex;

import java.util.Comparator;

public final class NaturalNameComparator implements Comparator {
  private NameProvider nameProvider;

  public NaturalNameComparator(NameProvider nameProvider) {
    this.nameProvider = nameProvider;
  }

  public static int compareNames(String nameA, String nameB) {
    return Comparisons.compareNaturally(nameA, nameB);
  }

  @Override
  public int compare(Object a, Object b) {
    return compareNames(this.nameProvider.getName(a), this.nameProvider.getName(b));
  }
}
