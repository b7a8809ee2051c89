import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Unpacks the zlib data of a packed asset file
public class Decompressor {
	// Inflate in[offset .. offset + inLength) into out[0 .. outLength); a corrupt stream stops it
	public static void decompress(byte[] out, int outLength, byte[] in, int inLength, int offset) {
		Inflater inflater = new Inflater();
		inflater.setInput(in, offset, inLength);
		int done = 0;
		try {
			while(done < outLength) {
				int count = inflater.inflate(out, done, outLength - done);
				if(count == 0) {
					break;
				}
				done += count;
			}
		} catch(DataFormatException e) {
		}
		inflater.end();
	}
}
