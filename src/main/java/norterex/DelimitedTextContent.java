/*
 * Extends SWT's StyledTextContent with a setter for the line delimiter the content reports.
 */
package norterex;

import org.eclipse.swt.custom.StyledTextContent;
import org.jetbrains.annotations.NotNull;

public interface DelimitedTextContent extends StyledTextContent
{
    void setLineDelimiter(@NotNull final String lineDelimiter);
}
