package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Specifications of an immutable cubic bezier connector between
 * lines.
 */
public final class Connector {
    /**
     * Fill and stroke colors are used as given; this class neither creates nor disposes them.
     */
    public final Color fillColor;
    public final Color strokeColor;
    /**
     * startEnd is painted at the left edge and endEnd at the right edge.
     */
    public final ConnectorEnd startEnd;
    public final ConnectorEnd endEnd;

    /**
     * Instantiates a new, immutable connector.
     *
     * @param fillColor   the connector's fill color.
     * @param strokeColor the connector's stroke color.
     * @param startEnd    the left end of the connector.
     * @param endEnd      the right end of the connector.
     */
    public Connector(@NotNull Color fillColor, @NotNull Color strokeColor, @NotNull ConnectorEnd startEnd, @NotNull ConnectorEnd endEnd) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.startEnd = startEnd;
        this.endEnd = endEnd;
    }
}
