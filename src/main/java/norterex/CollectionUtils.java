/*
 * Static helpers over raw collections, lists and sets for searching, copying, sorting, merging and
 * editing in place. Most methods build new ArrayList, HashSet or HashMap results. removeAllEqual,
 * replaceAllReturningEquality, insertSorted and reversed change the collection they are given
 * instead. Matching is decided by an Equivalence, a Comparator or a Converter, and converterFor
 * turns a Map into such a Converter.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CollectionUtils {
  /**
   * Returns null when the iterable is empty, when it has two or more elements, or when its only
   * element is null, so a null result cannot tell these cases apart.
   */
  @Nullable
  public static <T> T findSingle(@NotNull Iterable<? extends T> iterable) {
    Iterator<? extends T> iterator = iterable.iterator();
    if (!iterator.hasNext()) return null;

    T element = iterator.next();
    if (iterator.hasNext()) return null;

    return element;
  }

  /**
   * Removes every element for which Objects.equals holds, using the iterator's remove; passing
   * null removes the nulls.
   */
  public static void removeAllEqual(Collection collection, @Nullable Object object) {
    Iterator iterator = collection.iterator();
    while (iterator.hasNext()) {
      Object next = iterator.next();
      if (Objects.equals(next, object)) iterator.remove();
    }
  }

  public static void removeNulls(Collection collection) {
    removeAllEqual(collection, null);
  }

  /**
   * A new list with the collection's elements in the comparator's order. The comparator is taken
   * raw, as many comparators here are, so that the list keeps the collection's element type.
   */
  public static <T> List<T> sortedCopy(Collection<? extends T> collection, Comparator comparator) {
    List<T> list = new ArrayList<>(collection);
    list.sort(comparator);
    return list;
  }

  /**
   * A new list with the elements in the collection's iteration order.
   */
  public static List toList(Collection collection) {
    return new ArrayList(collection);
  }

  /**
   * The elements must be mutually Comparable, or Collections.sort throws ClassCastException.
   */
  public static List naturalSortedCopy(Collection collection) {
    ArrayList list = new ArrayList(collection);
    Collections.sort(list);
    return list;
  }

  /**
   * Equality is mutual containment and is computed before the clear, so element counts are
   * ignored: [a, a, b] against [a, b] gives true.
   */
  public static boolean replaceAllReturningEquality(Collection collection, Collection newContent) {
    boolean equal = collection.containsAll(newContent) && newContent.containsAll(collection);
    collection.clear();
    collection.addAll(newContent);
    return equal;
  }

  public static boolean containsAny(Set elements, Collection container) {
    for (Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
      Object each = iterator.next();
      if (container.contains(each)) return true;
    }
    return false;
  }

  public static Object first(List list) {
    return list.get(0);
  }

  /**
   * A null result means either an empty list or a null first element.
   */
  @Nullable
  public static Object firstOrNull(List list) {
    return list.isEmpty() ? null : first(list);
  }

  public static Object last(List list) {
    return list.get(list.size() - 1);
  }

  public static Set setOf(Object one, Object... other) {
    return addAllTo(new HashSet(), one, other);
  }

  public static Set linkedSetOf(Object one, Object... other) {
    return addAllTo(new LinkedHashSet(), one, other);
  }

  /**
   * Keeps a list sorted by comparator and returns the raw binarySearch index, so a negative return
   * means the value was new. For [1, 3, 5] and 4, binarySearch gives -3 and 4 goes in at index 2.
   * On a match the value either replaces that element or is inserted right after it.
   */
  public static int insertSorted(List list, Object value, Comparator comparator, boolean replaceIfExist) {
    int index = Collections.binarySearch(list, value, comparator);
    if (index >= 0) {
      if (replaceIfExist) list.set(index, value);
      else list.add(index + 1, value);
    }
    else {
      list.add(-(index + 1), value);
    }
    return index;
  }

  /**
   * Each element is passed through converter and the result compared with key, so the list must be
   * sorted by its converted values. For converted values [2, 4, 6] and key 5, mid 1 moves low to
   * 2, mid 2 moves high to 1, and the result is -(2 + 1) = -3.
   */
  public static int binarySearchWithConverter(@NotNull List list, @NotNull Object key, @NotNull Comparator comparator, @NotNull Converter converter) {
    int low = 0;
    int high = list.size() - 1;

    while (low <= high) {
      // + binds before >>>, so this is (low + high) >>> 1, and the unsigned shift keeps the
      // midpoint right even if the sum overflows.
      int mid = low + high >>> 1;
      Object midVal = list.get(mid);
      Object converted = converter.convert(midVal);

      int cmp = comparator.compare(converted, key);

      if (cmp < 0) {
        low = mid + 1;
      }
      else if (cmp > 0) {
        high = mid - 1;
      }
      else {
        return mid; // key found
      }
    }
    return -(low + 1); // key not found.
  }

  /**
   * Reverses the given list in place and returns that same list.
   */
  public static List reversed(List list) {
    Collections.reverse(list);
    return list;
  }

  public static int indexOfIdentity(@NotNull Object[] array, @Nullable Object element) {
    for (int index = 0; index < array.length; index++) {
      if (array[index] == element) return index;
    }
    return -1;
  }

  public static int indexOfWithEquivalence(@NotNull List list, @NotNull Object element, @NotNull Equivalence equivalence) {
    int index = 0;
    for (Iterator iterator = list.iterator(); iterator.hasNext(); index++) {
      Object each = iterator.next();
      if (equivalence.areEqual(each, element)) return index;
    }
    return -1;
  }

  @SafeVarargs
  @NotNull
  public static List concat(@NotNull List... lists) {
    // Sums the sizes first so that the result list is allocated once at full length.
    int count = 0;
    for (List each : lists) {
      count += each.size();
    }

    List list = new ArrayList(count);
    for (List each : lists) {
      list.addAll(each);
    }
    return list;
  }

  public static Set union(Collection... sets) {
    Set union = new HashSet();

    for (Collection each : sets) {
      union.addAll(each);
    }
    return union;
  }

  /**
   * Keeps the first occurrence of each element in list order; seen.add returns false for repeats.
   */
  public static List distinct(List list) {
    Set seen = new HashSet();
    List distinct = new ArrayList();

    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
      Object each = iterator.next();
      if (seen.add(each)) distinct.add(each);
    }

    return distinct;
  }

  public static Converter converterFor(@NotNull Map map) {
    return new Converter() {
      @Override
      @Nullable
      public Object convert(@Nullable Object fromValue) {
        return map.get(fromValue);
      }
    };
  }

  /**
   * Compares position by position with ==; a null on either side gives false, even when both are
   * null.
   */
  public static boolean sameElementsIdentity(List a1, List a2) {
    if (a1 == null || a2 == null) return false;
    if (a1.size() != a2.size()) return false;

    for (int i = 0; i < a1.size(); i++) {
      Object each1 = a1.get(i);
      Object each2 = a2.get(i);
      if (each1 != each2) return false;
    }
    return true;
  }

  /**
   * For a repeated element the last position wins, so [a, b, a] maps a to 2.
   */
  public static Map indexMap(List list) {
    Map map = new HashMap();

    int index = 0;
    for (Iterator iterator = list.iterator(); iterator.hasNext(); index++) {
      Object each = iterator.next();
      map.put(each, index);
    }
    return map;
  }

  private static Set addAllTo(Set set, Object one, Object... other) {
    set.add(one);
    for (Object item : other) {
      set.add(item);
    }
    return set;
  }
}
