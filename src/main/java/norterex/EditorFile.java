/*
 * Writes a list of lines to a fixed file, using the given text codec and line separator. It then
 * tells the file monitor that the file changed and refreshes all monitored views, so the views
 * show the new content. The line ending store is given out as the settings provider.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class EditorFile implements Exporter
{
    final File file;
    private final TextCodec settings;
	private final LineEnding store;

	public EditorFile( File file, TextCodec settings, LineEnding store )
	{
        this.file = file;
        this.settings = settings;
		this.store = store;
	}

	@Override
    public LineSeparatorProvider getSettings()
	{
		return this.store;
	}

	@Override
    public void write( @NotNull LineList lines, @NotNull LineSeparator lineSeparator ) throws IOException
	{
        // Runs before updateView, so the refresh sees the written content; if writing throws, no
        // refresh happens.
        ExportWriter.writeToFile( this.file, lines, this.settings, lineSeparator );

		updateView();
	}

	protected void updateView()
	{
        FileMonitorController.fileChanged( this.file, DepthLevel.EMPTY );
        FileMonitorController.refreshAll();
	}
}
