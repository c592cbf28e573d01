/*
 * Matcher that ignores its input and returns null on every call, without checking for
 * cancellation; WordSplitMode uses it for OFF.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class NoLineMatcher implements LineMatcher {
    public NoLineMatcher() {
    }

    @Override
    @Nullable
    public SideLists match(List leftInput, List rightInput, boolean useTokens, CancelChecker cancelChecker) {
        return null;
    }
}
