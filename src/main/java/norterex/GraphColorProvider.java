/*
 * Supplies colors for a commit graph. It combines a fixed graph palette, two system colors and a
 * color source passed in by the caller. initColors creates the palette and reads the system
 * colors, and it only does so on its first call. The other getters return those stored colors, so
 * they are null until initColors has run, and dispose expects initColors to have run first.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class GraphColorProvider implements CommitGraphColorScheme
{
	private final ColorProvider3 colorSource;
	private GraphColors2 palette;
	private Color defaultBackground;
	private Color defaultForeground;

	public GraphColorProvider(ColorProvider3 colorSource)
	{
		this.colorSource = colorSource;
	}

	@Override
	public void initColors( @NotNull Display display )
	{
		// A non-null palette means initialization already happened, so later calls return at once.
		if (this.palette != null)
			return;

		this.palette = new GraphColors2( display );
		this.defaultBackground = display.getSystemColor( SWT.COLOR_LIST_BACKGROUND );
		this.defaultForeground = display.getSystemColor( SWT.COLOR_BLACK );

		// Also starts the supplied color source on the same display, which dispose later releases.
		this.colorSource.init( display );
	}

	@Override
	public void dispose()
	{
		this.palette.cleanup();
		this.colorSource.dispose();
	}

	@Override
	public void paint( GraphEdge connector, List list, boolean current, boolean contains, CommitDotStyleSink sink )
	{
		// The lane slot must be present.
		int index = Assertions.checkNotNull( (Integer) connector.getLaneSlot().get() );
		List<Color> connectorColors = this.palette.getConnectorColors();
		// Lane slots wrap around the palette: with 5 connector colors, slot 7 uses color 7 % 5 =
		// 2.
		sink.setColor( connectorColors.get( index % connectorColors.size() ) );
	}

	@Override
	@NotNull
	public Color getLaneColor( @NotNull CommitGraphNode node, @NotNull ColorSource source, boolean flag)
	{
		// Lane colors come from the supplied color source, based on the given source.
		Color laneColor = this.colorSource.colorFor( source );
		return laneColor;
	}

	@Override
	@NotNull
	public Color getRefColor( @NotNull CommitGraphNode node, boolean flag )
	{
		Color color = this.defaultForeground;
		return color;
	}

	@Override
	@NotNull
	public Color getBranchColor( @NotNull CommitGraphNode node, boolean firstFlag, boolean secondFlag )
	{
		Color color = this.palette.getDotColor();
		return color;
	}

	@Override
	@NotNull
	public Color getDefaultColor( boolean flag )
	{
		Color defaultColor = this.colorSource.defaultColor();
		return defaultColor;
	}

	@Override
	@NotNull
	public Color getForeground()
	{
		Color color = this.defaultBackground;
		return color;
	}
}
