package norterex;

public interface Marker {
}
