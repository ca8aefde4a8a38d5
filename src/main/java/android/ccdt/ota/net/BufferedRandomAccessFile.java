package android.ccdt.ota.net;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The file the OTA image is written into, at the offset a resumed download starts from.
 */
final class BufferedRandomAccessFile extends RandomAccessFile {

	BufferedRandomAccessFile(String path, String mode) throws FileNotFoundException {
		super(path, mode);
	}
}
