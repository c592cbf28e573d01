/*
 * Fixed English display strings for the diff comparison settings and their General and Compare
 * group headings. They cover whitespace and case handling for line comparison, line-ending
 * changes, inner-line comparison and trimming, and focus after taking a side. Each getter returns
 * a literal, so callers get the same text every time.
 */
package norterex;

public final class CompareOptionTexts {
    public static String getIgnoreNoWhitespace() {
        return "Ignore No Whitespace for Line Comparison";
    }

    public static String getIgnoreLeadingTrailingWhitespace() {
        return "Ignore Leading/Trailing Whitespaces for Line Comparison";
    }

    public static String getIgnoreAllWhitespace() {
        return "Ignore All Whitespaces for Line Comparison";
    }

    public static String getIgnoreCaseChange() {
        return "Ignore Case Change for Line Comparison";
    }

    public static String getIgnoreLineEndingChanges() {
        return "Ignore Line-Ending Changes";
    }

    public static String getInnerLineComparison() {
        return "Inner-Line Comparison";
    }

    public static String getGeneralGroup() {
        return "General";
    }

    public static String getCompareGroup() {
        return "Compare";
    }

    public static String getTrimInnerLineEqualEnds() {
        return "Trim equal start/end of Inner-Line changes";
    }

    public static String getFocusNextChangeAfterAccept() {
        return "Focus next change after accepting change (Take Left/Take Right)";
    }
}
