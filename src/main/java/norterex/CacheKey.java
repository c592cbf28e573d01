/*
 * Supplies a value on demand; the value may be null, and EvaluatingRunnable calls it once inside
 * run.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface CacheKey {
    @Nullable
    Object evaluate();
}
