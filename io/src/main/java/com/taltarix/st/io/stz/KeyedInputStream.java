package com.taltarix.st.io.stz;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * <p>Reads what KeyedOutputStream writes: checks the magic text, then gives the payload bytes
 * XORed back with the key text's bytes in turn. A stream that does not start with the magic is
 * refused with an IOException.</p>
 */
class KeyedInputStream extends FilterInputStream {

	private byte[] key;
	/**
	 * Counts payload bytes only, not magic bytes. The key byte used is position modulo the key
	 * length; for example, with a 4-byte key the fifth payload byte uses key[0].
	 */
	private int position = 0;

	KeyedInputStream(InputStream in,String key,String magic) throws IOException {
		super(in);
		this.key = key.getBytes("ISO-8859-1");
		byte[] expected = magic.getBytes("ISO-8859-1");
		byte[] found = new byte[expected.length];
		// readNBytes keeps reading until the count is reached or the stream ends, so a smaller n
		// means the stream is shorter than the magic.
		int n = in.readNBytes(found,0,found.length);
		if (n != found.length || !Arrays.equals(found,expected)) {
			throw new IOException("Not an STZ stream: bad magic");
		}
	}

	public int read() throws IOException {
		int b = in.read();
		return b == -1 ? -1 : (b ^ key[position++ % key.length]) & 0xFF;
	}

	public int read(byte[] b,int off,int len) throws IOException {
		// At end of stream n is -1 and the loop does nothing.
		int n = in.read(b,off,len);
		for (int i = 0; i < n; ++i) {
			b[off + i] ^= key[position++ % key.length];
		}
		return n;
	}
}
