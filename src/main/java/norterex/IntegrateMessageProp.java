/*
 * Declares, through the annotation on its superclass, the string setting that holds the
 * integration message template. Changes apply without a restart, and PullRequestIntegrateDialog
 * substitutes the listed placeholders.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class IntegrateMessageProp
        extends com.miratra.q.core.prop.@QPropDescS(
                key = "reviews.integrateMessageTemplate",
                def = "Integrate pull request ${id}: ${message}",
                needsRestart = false,
                desc = "The message template for integrating pull requests. " +
                        "Supported variables: ${id}, ${message}, ${source}, ${target}, ${creatorName}, ${creatorEmail}, ${creationTime}"
        ) StringProperty {
}
