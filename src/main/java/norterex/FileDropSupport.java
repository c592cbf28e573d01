package norterex;

import java.util.List;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Drag support that transfers the dragged project nodes as files.
 */
final class FileDropSupport implements DragSourcePolicy, TransferHandler
{
	/**
	 * Installs a new instance on the table through column index 3.
	 */
	public static void install( RepositoryTreeTable table )
	{
		table.sortColumn( 3, new FileDropSupport() );
	}

	private FileDropSupport()
	{
	}

	@Override
	public boolean canDragFrom( Table table, int hitIndex )
	{
		// enable drag for rows on a column that indicates files ...
		String columnName = table.getColumn( hitIndex ).getText();
		// Headers are matched by their exact text, so renaming either column turns dragging off
		// for it.
		return columnName.equals( "Relative Path" ) || columnName.equals( "Name" );
	}

	@Override
	@NotNull
	public DragPayload createPayload( List elements, int operations )
	{
		// only project nodes are dragged as files, anything else resolves to an empty payload
		for( Object each : elements )
			if( !(each instanceof DatedProjectNode) )
			{
				// A single element that is not a project node empties the whole payload, so mixed
				// selections drag nothing.
				DragPayload payload = DragPayload.EMPTY;
				return payload;
			}
		DragPayload payload = DragPayload.of( elements );
		return payload;
	}

	@Override
	public TransferHandler getTransferHandler()
	{
		// The same stateless instance serves as policy and handler.
		return this;
	}

	@Override
	@NotNull
	public Transfer getTransfer()
	{
		// FileTransfer carries an array of absolute path strings, as built in convertData.
		FileTransfer instance = FileTransfer.getInstance();
		return instance;
	}

	@Override
	@NotNull
	public Object convertData( @NotNull List nodes )
	{
		String[] paths = new String[nodes.size()];
		int i = 0;
		for( Object node : nodes )
		{
			// The cast relies on payloads holding only DatedProjectNode elements, as createPayload
			// builds them; anything else throws ClassCastException.
			paths[i++] = ((DatedProjectNode) node).getStatus().getFile().getAbsolutePath();
		}
		return paths;
	}
}
