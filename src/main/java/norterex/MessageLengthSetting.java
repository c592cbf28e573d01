package norterex;

import com.miratra.q.core.prop.QPropDescI;

/**
 * Maximum length of the commit messages shown in the Annotate combobox.
 */
final class MessageLengthSetting extends com.miratra.q.core.prop.@QPropDescI(key = "annotate.maxComboboxMessageLength", min = 10, max = 10000, def = 250,
        desc = "In the *Annotate* window, commit messages are displayed in the combobox in the upper part of the" +
               " window. This property limits the length of the displayed commit messages, i.e. all commit messages " +
               "that are longer than this property's value will be truncated.") IntProperty {
}
