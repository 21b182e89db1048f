// Placeholder download files for the game server stand-in (generated PNG, silent WAV, init.zip).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Plain placeholder files for the game server stand-in, made in code: a small PNG for an image, a
 * silent WAV for a sound, and the ZIP of a file list.
 */
final class Placeholders {

	private Placeholders() {
	}

	/** The placeholder for a file name: PNG for .png, silent WAV for .wav (bgm* longer), text otherwise. */
	static byte[] forName(String name, int width, int height) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return png(name, width, height);
		}
		if (lower.endsWith(".wav")) {
			return silentWav(lower.startsWith("bgm") ? 2000 : 300);
		}
		return ("placeholder " + name + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** A ZIP holding each named file (in map order) at the top level. */
	static byte[] zip(Map<String, byte[]> files) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				for (Map.Entry<String, byte[]> file : files.entrySet()) {
					zip.putNextEntry(new ZipEntry(file.getKey()));
					zip.write(file.getValue());
					zip.closeEntry();
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A width x height RGB PNG: a flat colour taken from the name, with a darker 2-pixel frame, so
	 * different files look different.
	 */
	static byte[] png(String name, int width, int height) {
		CRC32 hash = new CRC32();
		hash.update(name.getBytes(StandardCharsets.UTF_8));
		int h = (int) hash.getValue();
		int r = 96 + (h & 0x7F), g = 96 + ((h >> 8) & 0x7F), b = 96 + ((h >> 16) & 0x7F);
		byte[] raw = new byte[height * (1 + width * 3)];
		int i = 0;
		for (int y = 0; y < height; y++) {
			raw[i++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				boolean frame = x < 2 || y < 2 || x >= width - 2 || y >= height - 2;
				raw[i++] = (byte) (frame ? r / 2 : r);
				raw[i++] = (byte) (frame ? g / 2 : g);
				raw[i++] = (byte) (frame ? b / 2 : b);
			}
		}
		try {
			ByteArrayOutputStream compressed = new ByteArrayOutputStream();
			try (DeflaterOutputStream out = new DeflaterOutputStream(compressed, new Deflater(Deflater.BEST_COMPRESSION))) {
				out.write(raw);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream png = new DataOutputStream(bytes);
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream ihdr = new DataOutputStream(header);
			ihdr.writeInt(width);
			ihdr.writeInt(height);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter set, no interlace
			chunk(png, "IHDR", header.toByteArray());
			chunk(png, "IDAT", compressed.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** A silent 8 kHz, 8-bit mono PCM WAV of the given length. */
	static byte[] silentWav(int millis) {
		int rate = 8000;
		int samples = rate * millis / 1000;
		byte[] wav = new byte[44 + samples];
		putAscii(wav, 0, "RIFF");
		putLe32(wav, 4, 36 + samples);
		putAscii(wav, 8, "WAVE");
		putAscii(wav, 12, "fmt ");
		putLe32(wav, 16, 16); // fmt chunk size
		putLe16(wav, 20, 1); // PCM
		putLe16(wav, 22, 1); // mono
		putLe32(wav, 24, rate);
		putLe32(wav, 28, rate); // byte rate
		putLe16(wav, 32, 1); // block align
		putLe16(wav, 34, 8); // bits per sample
		putAscii(wav, 36, "data");
		putLe32(wav, 40, samples);
		for (int i = 44; i < wav.length; i++) {
			wav[i] = (byte) 0x80; // 8-bit PCM silence
		}
		return wav;
	}

	private static void putAscii(byte[] b, int at, String s) {
		byte[] a = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(a, 0, b, at, a.length);
	}

	private static void putLe16(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
	}

	private static void putLe32(byte[] b, int at, int v) {
		putLe16(b, at, v);
		putLe16(b, at + 2, v >> 16);
	}
}
