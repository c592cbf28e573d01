/*
 * Supplies the label and tooltip text that describe an annotated commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface AnnotateTextProvider {

	String getLabel(@NotNull AnnotatedCommit commit);

	String getTooltipText(@NotNull AnnotatedCommit commit);

}
