package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <code>Comparisons</code> implements special versions of
 * comparison methods.
 */
public class Comparisons {

    /**
     * Natural, case-insensitive string order with normal number order; fails on non-strings.
     */
    public static final Comparator comparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            return compareNaturally((String) o1, (String) o2);
        }
    };

    public static int compareNullable(@Nullable Comparable c1, @Nullable Comparable c2) {
        // support comparing equal objects and null values
        if (c1 == null) return c2 == null ? 0 : 1;
        if (c2 == null) return -1;
        return c1.compareTo(c2);
    }

    public static int compareWith(@Nullable Object o1, @Nullable Object o2, @NotNull Comparator c) {
        // support comparing equal objects and null values
        if (o1 == o2) return 0;
        // Same rule as compareNullable: null goes last.
        if (o1 == null) return 1;
        if (o2 == null) return -1;
        return c.compare(o1, o2);
    }

    public static int compareInts(int i1, int i2) {
        if (i1 == i2) return 0;
        // Explicit comparison avoids the overflow a subtraction could cause.
        return i1 > i2 ? 1 : -1;
    }

    public static int compareLongs(long l1, long l2) {
        if (l1 == l2) return 0;
        return l1 > l2 ? 1 : -1;
    }

    public static int compareNulls(@Nullable Object o1, @Nullable Object o2) {
        // Only decides by nullness; two non-null values compare equal.
        return (o1 == null) ? ((o2 == null) ? 0 : 1) : ((o2 == null) ? -1 : 0);
    }

    public static int applyOrder(int n, boolean descending) {
        // Negating Integer.MIN_VALUE leaves it unchanged.
        return descending ? -n : n;
    }

    public static int compareBooleans(boolean v1, boolean v2) {
        if (v1 == v2) return 0;
        // True sorts before false: (true, false) gives -1.
        return v2 ? 1 : -1;
    }

    public static boolean equalBytes(@Nullable byte[] data1, @Nullable byte[] data2) {
        // Two nulls are equal; a null and an array never are.
        if (data1 == null) return data2 == null;
        if (data2 == null) return false;
        if (data1.length != data2.length) return false;
        for (int i = 0; i < data1.length; i++) {
            if (data1[i] != data2[i]) return false;
        }
        return true;
    }

    /**
     * Digit runs compare by value: "a2" < "a10". Decisive order: first char or number difference,
     * then leftover length, then case, then leading zeros.
     */
    public static int compareNaturally(@NotNull String s1, @NotNull String s2, boolean ignoreCase, boolean comparePunctuation) {
        int len1 = s1.length();
        int len2 = s2.length();
        // the first difference that decides the order
        int result = 0;
        // first difference in the lengths of equal digit sequences
        int lengthResult = 0;
        // first case difference, if case is ignored
        int punctuationResult = 0;
        int i1 = 0;
        int i2 = 0;
        outer:
        while (i1 < len1 && i2 < len2) {
            char ch1 = s1.charAt(i1);
            char ch2 = s2.charAt(i2);
            boolean isDigit1 = isDigit(ch1);
            boolean isDigit2 = isDigit(ch2);
            if (isDigit1 && isDigit2) { // both have a digit
                boolean isEqual = true;
                // count the digits of each number after its leading zeros
                int begin1 = i1;
                int leadingZeroes1 = 0;
                while (i1 < len1 && isDigit((ch1 = s1.charAt(i1)))) {
                    // Counts significant digits: for "007" the count is 1, the total run length 3.
                    if (ch1 != '0' || leadingZeroes1 > 0) leadingZeroes1++;
                    ++i1;
                }
                int begin2 = i2;
                int leadingZeroes2 = 0;
                while (i2 < len2 && isDigit((ch2 = s2.charAt(i2)))) {
                    if (ch2 != '0' || leadingZeroes2 > 0) leadingZeroes2++;
                    ++i2;
                }
                int length1 = i1 - begin1;
                int length2 = i2 - begin2;
                if (leadingZeroes1 != leadingZeroes2) { // numbers with a different count of significant digits
                    isEqual = false;
                    result = compareInts(leadingZeroes1, leadingZeroes2);
                    // With comparePunctuation, numbers sort descending, so "a10" comes before
                    // "a2".
                    if (comparePunctuation) result = -result; // invert the order of numbers
                    break;
                }
                while (leadingZeroes1 > 0) {
                    char dig1 = s1.charAt(i1 - leadingZeroes1);
                    // Both runs have the same significant length here, so the same offset indexes
                    // both.
                    char dig2 = s2.charAt(i2 - leadingZeroes1);
                    if (dig1 != dig2) { // same count of significant digits, the first differing digit decides
                        isEqual = false;
                        result = compareInts(dig1, dig2);
                        if (comparePunctuation) result = -result; // invert the order of numbers
                        break outer;
                    }
                    --leadingZeroes1;
                }
                if (isEqual && lengthResult == 0) { // equal numbers; record the first difference in leading zeros
                    // "a01" and "a1" are equal numbers; the longer run sorts after, but only if
                    // nothing else differs.
                    lengthResult = compareInts(length1, length2);
                }
            }
            else { // one or both has a non-digit character
                if (ch1 != ch2) {
                    int charResult = compareInts(ch1, ch2);
                    if (ignoreCase) {
                        // "a" and "B" compare by lower case first, giving a before B.
                        int lowerCharacterResult = compareInts(Character.toLowerCase(ch1), Character.toLowerCase(ch2));
                        if (lowerCharacterResult != 0) {
                            result = lowerCharacterResult;
                            break;
                        }
                        // record the first case difference that we see
                        if (punctuationResult == 0) {
                            // Remembered only as a last tie-breaker, so "Ab" and "ab" still
                            // differ.
                            punctuationResult = charResult;
                        }
                    }
                    else {
                        result = charResult;
                        break;
                    }
                }
                ++i1;
                ++i2;
            }
        }
        if (result == 0) {
            int remaining1 = len1 - i1;
            int remaining2 = len2 - i2;
            if (remaining1 != remaining2) { // one string has characters left over
                // A string that is a prefix of the other sorts first.
                result = compareInts(remaining1, remaining2);
            }
            else if (punctuationResult != 0) { // strings differ only in case
                result = punctuationResult;
            }
            else if (lengthResult != 0) { // strings differ only in leading zeros
                result = lengthResult;
            }
        }
        return result;
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    public static int compareNaturally(@NotNull String s1, @NotNull String s2) {
        // Case is ignored and numbers sort ascending by default.
        return compareNaturally(s1, s2, false);
    }

    public static int compareNaturally(@NotNull String s1, @NotNull String s2, boolean comparePunctuation) {
        return compareNaturally(s1, s2, true, comparePunctuation);
    }

    /**
     * "1.2" equals "1.2.0", and "1.10" is greater than "1.9"; non-digits only separate components.
     */
    public static int compareVersions(String currentVersion, String newVersion) {
        // compare the numeric components one by one
        NumberTokenizer current = new NumberTokenizer(currentVersion);
        NumberTokenizer recentVersion = new NumberTokenizer(newVersion);
        while (current.hasNumber || recentVersion.hasNumber) {
            if (!current.hasNumber) {
                // Missing components count as zero, so only a nonzero extra component decides.
                if (recentVersion.number != 0L) return -1;
            }
            else if (!recentVersion.hasNumber) {
                if (current.number != 0L) return 1;
            }
            else {
                // if version components are different then that's our answer
                int result = compareLongs(current.number, recentVersion.number);
                if (result != 0) return result;
            }
            current.next();
            recentVersion.next();
        }
        return 0;
    }
}
