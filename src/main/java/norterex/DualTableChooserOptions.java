/*
 * Marker type for chooser options; it adds nothing to ListBinding.
 */
package norterex;

public interface DualTableChooserOptions extends ListBinding
{
}
