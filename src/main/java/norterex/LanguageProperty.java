/*
 * Declares the executable.language property, the LANG value passed to Git instead of C; "-" skips
 * LANG, and no restart is needed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(key = "executable.language", needsRestart = false, desc = "By default, NorteRex will invoke Git with environment variable `LANG=C` set. Use this system property to change the language passed to Git, for example: `en\\_EN.UTF-8`. To skip the `LANG` environment variable, set to `-`")
final class LanguageProperty extends StringProperty {
}
