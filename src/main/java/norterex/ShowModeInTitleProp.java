package norterex;

import com.miratra.q.core.prop.QPropDescB;

/**
 * Indicator to show Index or Working Tree in Files view title.
 *
 * Disable this to remove the title details.
 */
final class ShowModeInTitleProp
    extends com.miratra.q.core.prop.@QPropDescB(
        key = "log.files.showModeInTitle",
        def = false,
        desc = "If set to `true` the Files view title will show Index or Working Tree." ) BooleanProperty
{
}
