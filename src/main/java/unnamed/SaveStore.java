/*
 * Keeps small values in the phone's record stores, one store per key with the value in its first
 * record. Ints are stored as four big-endian bytes each through DataOutputStream and read back the
 * same way. Strings use the platform's default encoding both ways. Write failures are printed and
 * dropped, and read failures return null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * Saved progress on the phone: one record store a key, its first record holds the value. Each write
 * is kept at once; a missing key reads as null.
 */
public final class SaveStore {

	public static final SaveStore open() {
		return new SaveStore();
	}

	public final void write(String key, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(key, true);
			// A new store has no records, so addRecord gives the value record id 1, the id that
			// setRecord and getRecord use afterwards.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void write(String key, int[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < data.length; i++) {
				out.writeInt(data[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		write(key, bytes.toByteArray());
	}

	public final void write(String key, String data) {
		write(key, data.getBytes());
	}

	public final byte[] readBytes(String key) {
		try {
			// Without create, a missing key throws here; that failure and any other become null.
			RecordStore rs = RecordStore.openRecordStore(key, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public final String readString(String key) {
		byte[] data = readBytes(key);
		return data == null ? null : new String(data);
	}

	public final int[] readInts(String key) {
		byte[] data = readBytes(key);
		if (data == null) {
			return null;
		}
		// Only whole groups of four bytes are read, so 10 bytes give two ints.
		int[] values = new int[data.length / 4];
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = in.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}
}
