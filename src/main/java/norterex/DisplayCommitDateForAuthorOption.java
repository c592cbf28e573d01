/*
 * Boolean property, false by default, that AuthorDisplayOptions reads once to show commit times in
 * place of author times.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class DisplayCommitDateForAuthorOption extends @QPropDescB(key = "log.graph.displayCommitDateForAuthor", def = false, desc = "" +
    "Set to `true` to display commit dates for author information (instead of the author dates) in the graph.") BooleanProperty {

}
