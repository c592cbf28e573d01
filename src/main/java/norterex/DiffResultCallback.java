package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Receives completed diff computations for one left/right document pair. */
public interface DiffResultCallback {

    /**
     * Applies a completed diff result.
     *
     * @param left changed-line ranges
     * @param diff additional result data, or {@code null}
     * @param blocks optional block metadata
     * @param source task that produced the result
     */
    void onDiffComplete(List left, @Nullable Map diff, BlockList blocks, BlockComparer source);
}
