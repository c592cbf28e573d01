/*
 * Declares the string setting for the symbol drawn as a toolbar drop-down indicator, with several
 * suggested alternatives.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class PopupSymbolProperty
        extends com.miratra.q.core.prop.@QPropDescS(key = "toolbar.popupSymbol", def = "\u25bc", desc = "The symbol displayed as an indicator for the additional drop-down menu.", suggestions = "\u2304,\u25bc,\u25bd,\u25be,\u25bf,\u2026") StringProperty {}
