/*
 * Persists one ToolCommand under the key fileStarter and creates it lazily on first access.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FileStarterSettings implements Persistable
{
	@SuppressWarnings("UnusedDeclaration")
	public static final ToolVariable DIRECTORY_PATH = new ToolVariable( "directoryPath", "Directory Path" );

	private ToolCommand fileStarter;

	public ToolCommand getFileStarter()
	{
		// readFrom can leave the field null when the key is absent, so the getter replaces it with
		// an empty command and writeTo never stores null.
		if ( fileStarter == null )
		{
			fileStarter = new ToolCommand();
		}

		return fileStarter;
	}

	@Override
	public void writeTo( @NotNull ValueWriter w ) throws DataException
	{
		w.putPersistable( "fileStarter", getFileStarter() );
	}

	@Override
	public void readFrom( @NotNull ValueReader r ) throws DataException
	{
		fileStarter = (ToolCommand)r.getPersistable( "fileStarter", null );
	}
}
