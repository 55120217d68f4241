/*
 * Declares an empty class in the render package; it holds no members.
 */
package wizq.mjtw.ui.render;

public class Constants {
}
