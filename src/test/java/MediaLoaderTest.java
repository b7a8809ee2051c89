/*
 * Writes a 7 × 5 PNG to a temporary directory, loads it into slot 3 and checks its size, then
 * loads a missing file into slot 4 and checks that the slot stays null; the Game is never shown,
 * since load needs only its toolkit and a MediaTracker.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Media loaded as loadAssets loads it, into the slot of its index
class MediaLoaderTest {
	@Test
	void loadsAnImageIntoItsSlotAndLeavesAMissingOneEmpty(@TempDir Path dir) throws Exception {
		Path png = dir.resolve("media.png");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		Game game = new Game();
		MediaLoader.load(png.toString(), 3, game);
		assertEquals(7, MediaLoader.images[3].getWidth(null));
		assertEquals(5, MediaLoader.images[3].getHeight(null));
		MediaLoader.load(dir.resolve("missing.png").toString(), 4, game);
		assertNull(MediaLoader.images[4]);
	}
}
