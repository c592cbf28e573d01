/*
 * String setting under key tag.signed.prefix, drawn before a tag whose message holds a PGP
 * signature block.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class SignedTagPrefix
        extends com.miratra.q.core.prop.@QPropDescS(key = "tag.signed.prefix", def = "\u26b7 ", desc = "The prefix used to indicate a signed tag in the Branches view.") StringProperty {
}
