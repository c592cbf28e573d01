/*
 * Builds a comparison view from a request when available; creation may throw IOException or return
 * null.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface CompareViewFactory {

    boolean isAvailable();

    @Nullable
    EdtResult create(
           Changeset repository,
           CompareRequest request,
           CommandHost host,
           DialogParent callback) throws IOException;

}
