package com.taltarix.st.io.stz;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Writes the STZ file-format encoding: the magic text first, then each payload byte XORed
 * with the key text's bytes in turn. KeyedInputStream reads it back.</p>
 */
class KeyedOutputStream extends FilterOutputStream {

	private byte[] key;
	private int position = 0;

	KeyedOutputStream(OutputStream out,String key,String magic) throws IOException {
		super(out);
		this.key = key.getBytes("ISO-8859-1");
		// The magic goes straight to the underlying stream, so it is not XORed and comes before
		// every keyed byte.
		out.write(magic.getBytes("ISO-8859-1"));
	}

	public void write(int b) throws IOException {
		// FilterOutputStream passes its array writes through here one byte at a time, so every
		// payload byte is keyed.
		out.write(b ^ key[position++ % key.length]);
	}
}
