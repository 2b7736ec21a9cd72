/*
 * Reads and writes raw bytes in app-private files; openRead or openWrite must come before
 * readBytes or writeBytes, and the matching close comes after. The input stream sits in a static
 * field, so all instances share one reader and a second openRead replaces the first, while each
 * instance owns its own output stream. IO errors are printed and absorbed, so the only failure a
 * caller sees is the false returned when the file can't be opened.
 */
package com.game.JewelsLegend;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SaveFileStream {

	private static DataInputStream dis = null;
	private File file = null;
	private int readRemaining = 0;
	private DataOutputStream dos = null;
	private int writeIndex = 0;

	public static void readBytes(byte[] bytes) {
		try {
			dis.read(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void closeRead() {
		this.readRemaining = 0;
		try {
			dis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final boolean openRead(Context context, String filename) {
		boolean openSuccess = true;
		try {
			FileInputStream in = context.openFileInput(filename);
			dis = new DataInputStream(new BufferedInputStream(in));
			// available() gives the bytes readable without blocking, kept as the amount left to
			// read.
			this.readRemaining = dis.available();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			openSuccess = false;
		} catch (IOException ex) {
			// An IOException from available() still returns true, because the stream is already
			// open by then.
			ex.printStackTrace();
		}
		return openSuccess;
	}

	public final void closeWrite() {
		this.writeIndex = 0;
		try {
			this.dos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final void writeBytes(byte[] data) {
		try {
			this.dos.write(data);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public final boolean openWrite(Context context, String filename) {
		boolean openSuccess = true;
		try {
			// MODE_PRIVATE replaces any existing file with this name, so opening for write
			// discards the old contents before anything new is written.
			FileOutputStream out = context.openFileOutput(filename,Context.MODE_PRIVATE);
			BufferedOutputStream buff = new BufferedOutputStream(out);
			this.dos = new DataOutputStream(buff);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			openSuccess = false;
		}
		return openSuccess;
	}
}
