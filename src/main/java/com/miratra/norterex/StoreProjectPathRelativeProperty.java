/*
 * Declares the boolean setting for storing repository paths relative to the application root; it
 * is off by default and defined wholly by its annotation.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class StoreProjectPathRelativeProperty extends @QPropDescB(
        key = "storeProjectPathRelativeToApplicationRoot",
        desc = "If set to `true`, repository paths are stored relative to the NorteRex install location (only used on Windows, useful for portable bundles).",
        def = false
) BooleanProperty
{
}
