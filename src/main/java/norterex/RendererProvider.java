/*
 * Returns the renderer in use at the moment of the call.
 */
package norterex;

public interface RendererProvider {

    public BaseLineRenderer getRenderer();

}
