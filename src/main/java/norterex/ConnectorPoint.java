package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A point of the path of a commit graph edge: a lane in a row, what the point stands for, and how
 * the path gets there from the point before it.
 */
public final class ConnectorPoint {
    private final int row;
    private final int lane;
    private final ConnectorKind kind;
    private final ConnectorShape shape;

    public ConnectorPoint(int row, int lane, @NotNull ConnectorKind kind, @NotNull ConnectorShape shape) {
        this.row = row;
        this.lane = lane;
        this.kind = kind;
        this.shape = shape;
    }

    public int getRow() {
        return this.row;
    }

    public int getLane() {
        return this.lane;
    }

    @NotNull
    public ConnectorKind getKind() {
        return this.kind;
    }

    @NotNull
    public ConnectorShape getShape() {
        return this.shape;
    }

    @Override
    public String toString() {
        return this.shape + " " + this.row + "/" + this.lane + " " + this.kind;
    }
}
