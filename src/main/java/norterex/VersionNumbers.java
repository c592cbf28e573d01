/*
 * Parses names made of digits, '.' and '-' into lists of Integer and String parts, picks the
 * highest such list and joins parts back into a name. GitFlowOperations uses this to propose the
 * next release and hotfix names.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionNumbers {
  /**
   * Any other character makes the name unparsable and yields null.
   */
  @Nullable
  public static List parseVersion(String string) {
    StringBuilder buffer = new StringBuilder();
    for (int i=0; i<string.length(); ++i) {
      char c = string.charAt(i);
      if (".-".indexOf(c) >= 0 || Character.isDigit(c)) {
        buffer.append(c);
      } else {
        return null;
      }
    }
    List parts = TextUtils.splitWithDelimiters(buffer.toString(), ".", true);
    List list = new ArrayList();
    for (String part : (List<String>)parts) {
      try {
        // Parts that fail to parse, such as "." or "1-2", stay in the list as Strings.
        list.add(Integer.parseInt(part));
      } catch (NumberFormatException e) {
        list.add(part);
      }
    }
    return list;
  }

  /**
   * Compares part by part: numbers by value, and a number beats a String. Two Strings tie and
   * comparison moves on. When one list runs out the other wins, so [1,".",2,".",1] beats
   * [1,".",2], and equal lists return v2.
   */
  @NotNull
  public static List maxVersion(List v1, List v2) {
    for (int i=0; ; i++) {
      if (i >= v1.size()) return v2;
      if (i >= v2.size()) return v1;
      Object p1 = v1.get(i);
      Object p2 = v2.get(i);
      if (p1 instanceof Integer) {
        if (p2 instanceof Integer) {
          int diff = Comparisons.compareInts(((Integer)p1).intValue(), ((Integer)p2).intValue());
          if (diff < 0) return v2;
          if (diff > 0) return v1;
        } else {
          return v2;
        }
      } else {
        if (p2 instanceof Integer) return v1;
      }
    }
  }

  @Nullable
  public static List maxVersionWithin(Collection names, int length) {
    List version = null;
    for (String name : (Collection<String>)names) {
      List v = parseVersion(name);
      // A length of n numbers allows at most 2n-1 parts, so length 2 keeps "1.4" and skips
      // "1.4.2".
      if (v == null || v.size() > length * 2 - 1) continue;
      if (version == null) version = v;
      else version = maxVersion(version, v);
    }
    if (version == null || version.size() <= 0) return null;
    return version;
  }

  /**
   * Concatenates the parts in order, relying on the '.' separators being list entries.
   */
  public static String joinVersion(List version) {
    StringBuilder buffer = new StringBuilder();
    for (Object part : version) {
      buffer.append(part.toString());
    }
    return buffer.toString();
  }
}
