/*
 * A raw Comparator singleton. It casts both arguments to TextSource2 and orders them by getValue
 * through Comparisons.compareNullable, so arguments of any other type throw ClassCastException.
 */
package norterex;

import java.util.Comparator;

public final class KeyComparator3 implements Comparator
{
  public static final Comparator INSTANCE = new KeyComparator3();

  public int compareKeys(TextSource2 field1, TextSource2 field2)
  {
    return Comparisons.compareNullable((Comparable)field1.getValue(), (Comparable)field2.getValue());
  }

  private KeyComparator3()
  {
  }

  @Override
  public int compare(Object obj1, Object obj2)
  {
    return compareKeys((TextSource2)obj1, (TextSource2)obj2);
  }
}
