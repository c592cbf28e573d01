package norterex;

/** Notified when the focused component group changes. */
public interface FocusedComponentListener {
   void focusedComponentChanged();
}
