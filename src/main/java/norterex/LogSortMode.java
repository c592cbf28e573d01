/*
 * Sort modes keyed by lowercase strings; parse maps a stored string back to its mode.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum LogSortMode {
    author("author"),
    committer("committer"),
    none("none");

    final String value;

    LogSortMode(String str) {
        this.value = str;
    }

    /**
     * Matches exactly and case-sensitively; null or unknown text such as "Author" returns the
     * given default.
     */
    public static LogSortMode parse(@Nullable String str, LogSortMode logSortMode) {
        return author.value.equals(str) ? author : committer.value.equals(str) ? committer : none.value.equals(str) ? none : logSortMode;
    }
}
