package norterex;

// Marker parameter type for the package-visible constructors of the drop targets.
class DropTargetMarker {
}
