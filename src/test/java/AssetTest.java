/*
 * Checks that loadBytes returns stored and zlib-packed files byte for byte, gives null for a
 * missing or cut-short file, that decodeImage reads a logo whose size bytes are above 127, and
 * that extractEntry finds an archive entry by name. write builds each file with the 6-byte header
 * in a fresh temporary directory.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Asset files as loadBytes reads them in window mode, and entries taken out of an archive
class AssetTest {
	@TempDir
	Path dir;
	/**
	 * No window is started, so the graphics stay null and loadBytes' loading-bar drawing fails
	 * inside its own catch.
	 */
	Game game = new Game();

	// A file of the 6-byte header (unpacked size, packed size) and the packed bytes
	String write(String name, int unpackedSize, byte[] packed) throws IOException {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Each size goes out as three big-endian bytes; write(int) keeps only the low 8 bits, so
		// 48 becomes 0, 0, 48.
		for(int size : new int[] {unpackedSize, packed.length}) {
			file.write(size >> 16);
			file.write(size >> 8);
			file.write(size);
		}
		file.write(packed);
		Path path = dir.resolve(name);
		Files.write(path, file.toByteArray());
		return path.toString();
	}

	@Test
	void storedAndDeflatedFilesComeBackByteForByte() throws IOException {
		byte[] data = "an asset, an asset, an asset, an asset, an asset".getBytes();
		assertArrayEquals(data, game.loadBytes(write("stored", data.length, data), "stored", 0));
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		// DeflaterOutputStream produces a zlib stream, and its sizes differ, so loadBytes inflates
		// it.
		try(DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
			out.write(data);
		}
		assertArrayEquals(data, game.loadBytes(write("deflated", data.length, packed.toByteArray()), "deflated", 0));
	}

	@Test
	void missingOrTruncatedFileGivesNull() throws IOException {
		assertNull(game.loadBytes(dir.resolve("missing").toString(), "missing", 0));
		// Cut to 16 bytes, the 6-byte header plus 10 of the 48 it promises, so readFully fails and
		// null comes back.
		Path truncated = Path.of(write("truncated", 48, new byte[48]));
		Files.write(truncated, Arrays.copyOf(Files.readAllBytes(truncated), 16));
		assertNull(game.loadBytes(truncated.toString(), "truncated", 0));
	}

	// The logo's width and height are unsigned 16-bit little-endian at 12 and 14
	@Test
	void logoOfSizeLowBytesOver127Decodes() throws Exception {
		// Exactly 786 + 200 × 130 bytes, the size decodeImage reads for this logo.
		byte[] logo = new byte[786 + 200 * 130];
		logo[12] = (byte)200;
		logo[14] = (byte)130;
		Method decodeImage = GameApplet.class.getDeclaredMethod("decodeImage", byte[].class);
		decodeImage.setAccessible(true);
		Image image = (Image)decodeImage.invoke(game, logo);
		assertEquals(200, image.getWidth(null));
		assertEquals(130, image.getHeight(null));
	}

	@Test
	void extractEntryFindsAnEntryByNameOrGivesNull() {
		// Two entries: "a" of 2 bytes and "bc" of 3 bytes, then their bytes 1, 2 and 3, 4, 5.
		byte[] archive = {0, 2, 'a', 0, 0, 0, 2, 'b', 'c', 0, 0, 0, 3, 1, 2, 3, 4, 5};
		assertArrayEquals(new byte[] {3, 4, 5}, ResourceLoader.extractEntry("bc", 0, archive));
		assertNull(ResourceLoader.extractEntry("d", 0, archive));
	}
}
