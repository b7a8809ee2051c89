import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

// Opens the asset files and takes entries out of an asset archive
public class ResourceLoader {
	// The applet's code base; null in window mode
	public static URL codeBase;

	// Open an asset from the code base as an applet, or from the working directory as a window
	public static InputStream openStream(String path) throws IOException {
		if(codeBase != null) {
			return new URL(codeBase, path).openStream();
		}
		return new FileInputStream(path);
	}

	// The archive holds at offset a 2-byte entry count, then each entry's name ended by a 0 byte
	// and its 3-byte size, then the entries' bytes in that order. Returns null when no entry has that name.
	public static byte[] extractEntry(String name, int offset, byte[] archive) {
		int count = ((archive[offset] & 0xff) << 8) + (archive[offset + 1] & 0xff);
		int pos = offset + 2;
		int dataOffset = 0;
		int entryOffset = -1;
		int entrySize = 0;
		for(int i = 0; i < count; i++) {
			int end = pos;
			while(archive[end] != 0) {
				end++;
			}
			int size = ((archive[end + 1] & 0xff) << 16) + ((archive[end + 2] & 0xff) << 8) + (archive[end + 3] & 0xff);
			if(entryOffset < 0 && new String(archive, pos, end - pos).equals(name)) {
				entryOffset = dataOffset;
				entrySize = size;
			}
			dataOffset += size;
			pos = end + 4;
		}
		if(entryOffset < 0) {
			return null;
		}
		byte[] entry = new byte[entrySize];
		System.arraycopy(archive, pos + entryOffset, entry, 0, entrySize);
		return entry;
	}
}
