/*
 * Matches left and right line lists into side lists; may return null and may stop with
 * DiffCancelledException.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface LineMatcher {
    @Nullable
    SideLists match(List leftInput, List rightInput, boolean useTokens, CancelChecker cancelChecker) throws DiffCancelledException;
}
