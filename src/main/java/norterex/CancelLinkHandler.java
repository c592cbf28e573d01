/*
 * Cancels output groups when a hyperlink in the output tree is clicked, matching each group's
 * cancel key against the clicked object. It reaches the tree through the owning view's manager, so
 * that manager's tree must already exist when a click arrives.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class CancelLinkHandler implements HyperlinkListener {
    final OutputViewImpl owner;

    CancelLinkHandler( OutputViewImpl owner )
    {
        this.owner = owner;
    }

    @Override
    public void hyperlinkClicked( @NotNull Object o )
    {
        if ( o == null )
        {
            throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        }
        // Cancel every output group whose cancel link was clicked
        for ( TreeNode treeNode : owner.owner.outputWindow.getAllNodes() )
        {
            if ( treeNode instanceof OutputGroup )
            {
                OutputGroup outputGroup = (OutputGroup)treeNode;
                // Keys are compared with equals, so every group whose key equals the clicked
                // object is cancelled, not just the first one found.
                if ( Objects.equals( outputGroup.getCancelKey(), o ) )
                {
                    outputGroup.cancel();
                }
            }
        }
    }
}
