package norterex;

// Marker type that selects the package-visible constructor of DropFeedbackOverlay.
class ConstructorMarker {
}
