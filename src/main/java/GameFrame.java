/*
 * Hosts a GameApplet in a top-level AWT window: the constructor shows and sizes the frame,
 * handleEvent forwards key, mouse, window-close and action events to the applet, and paint
 * delegates drawing to it. Mouse y values are shifted up 24 pixels to match getGraphics shifting
 * drawing down 24, so both use coordinates below the title bar.
 */
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;

public class GameFrame extends Frame {

	int windowWidth;
	int windowHeight;
	/**
	 * Never assigned here, so it stays 0 and getGraphics always applies the 24-pixel downward
	 * shift.
	 */
	int offsetMode;
	// Extra height added for the title bar
	int extraHeight;
	GameApplet applet;
	Graphics frameGraphics;

	public GameFrame(GameApplet game, int width, int height, String title, boolean resizable, boolean platformOffset) {
		this.extraHeight = 34;
		windowWidth = width;
		windowHeight = height;
		applet = game;
		if(platformOffset) {
			if(MediaLoader.variant != 0) {
				this.extraHeight = 34;
			} else {
				this.extraHeight = 34;
			}
		} else {
			this.extraHeight = 34;
		}
		setTitle(title);
		setResizable(resizable);
		show();
		toFront();
		// Goes through the override below, so the frame ends extraHeight (34) taller than asked,
		// e.g. a height of 300 becomes 334.
		resize(windowWidth, windowHeight);
		frameGraphics = getGraphics();
	}

	public Graphics getGraphics() {
		Graphics graphics = super.getGraphics();
		if(offsetMode == 0) {
			graphics.translate(0, 24);
			if(MediaLoader.variant == 0) {
				return graphics;
			}
		}
		// Reached when offsetMode is nonzero or MediaLoader.variant is nonzero, moving drawing 5
		// pixels left.
		graphics.translate(-5, 0);
		return graphics;
	}

	public void resize(int width, int height) {
		super.resize(width, height + extraHeight);
	}

	public boolean handleEvent(Event event) {
		if(event.id == Event.KEY_PRESS) {
			applet.keyDown(event, event.key);
		}
		if(event.id == Event.KEY_RELEASE) {
			applet.keyUp(event, event.key);
		}
		if(event.id == Event.MOUSE_DOWN) {
			applet.mouseDown(event, event.x, event.y - 24);
		}
		if(event.id == Event.MOUSE_DRAG) {
			applet.mouseDrag(event, event.x, event.y - 24);
		}
		if(event.id == Event.MOUSE_UP) {
			applet.mouseUp(event, event.x, event.y - 24);
		}
		if(event.id == Event.MOUSE_MOVE) {
			applet.mouseMove(event, event.x, event.y - 24);
		}
		if(event.id == Event.WINDOW_DESTROY) {
			applet.destroy();
		}
		if(event.id == Event.ACTION_EVENT) {
			applet.action(event, event.target);
		}
		if(event.id == Event.KEY_ACTION) {
			applet.keyDown(event, event.key);
		}
		if(event.id == Event.KEY_ACTION_RELEASE) {
			applet.keyUp(event, event.key);
		}
		return true;
	}

	public final void paint(Graphics graphics) {
		applet.paint(graphics);
	}
}
