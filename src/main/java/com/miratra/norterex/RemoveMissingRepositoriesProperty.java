/*
 * Boolean setting, false by default; its key, description and default all live in the annotation
 * on the supertype, so the body is empty.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class RemoveMissingRepositoriesProperty extends @QPropDescB(
        key = "repositories.removeMissing",
        desc = "Set to `true` to check for the existence of the known repositories on startup and remove them in case they can't be found.",
        def = false
) BooleanProperty
{
}
