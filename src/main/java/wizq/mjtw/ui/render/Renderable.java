/*
 * Abstract base giving renderable objects public position, velocity and size fields.
 */
package wizq.mjtw.ui.render;

public abstract class Renderable {
	public float velocityX;
	public float velocityY;
	public float velocityZ;

	public float x;
	public float y;
	public float z;

	public float width;
	public float height;
}
