/*
 * Declares update and advance steps on a GameEvent, plus rendering.
 */
package unnamed;

public interface FrameListener {

    public void update(GameEvent event,float limit);

    public void advance(GameEvent event,float limit);

    public void render(Renderer2 target, RenderState state);
}
