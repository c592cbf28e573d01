package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Indicator to hide index-only files in Files view.
 */
final class IncludeIndexOnlyFilesProp
    extends com.miratra.q.core.prop.@QPropDescB(
        key = "log.files.includeIndexOnlyFilesForWorkingTreeNode",
        def = true,
        desc = "If set to `false` the Files will hide index-only files." ) BooleanProperty
{
}
