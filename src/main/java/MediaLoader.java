import java.awt.Image;
import java.awt.MediaTracker;
import java.io.InputStream;

// Loads the game's media while the loading screen is up
public class MediaLoader {
	// Picks one of two platform behaviours; nothing sets it, so it stays 0
	public static int variant;
	// What load() has loaded, for the game to draw
	public static Image[] images = new Image[8];

	// Read the image file name and keep it at index; a file that can't be read leaves its slot null
	public static void load(String name, int index, GameApplet applet) {
		try {
			byte[] data;
			try(InputStream inputstream = ResourceLoader.openStream(name)) {
				data = inputstream.readAllBytes();
			}
			Image image = applet.getToolkit().createImage(data);
			MediaTracker tracker = new MediaTracker(applet);
			tracker.addImage(image, index);
			tracker.waitForID(index);
			if(!tracker.isErrorID(index)) {
				images[index] = image;
			}
		} catch(Exception exception) {
		}
	}
}
