/*
 * Holds settings and game progress and stores them in a record store as three records: a sound
 * byte, an effects byte and the encoded game data. load reads them back, and writes defaults when
 * fewer than three exist. saveFlags writes only the first two records; saveAll writes all three.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

class SaveData {

	public int score = 0;
	public boolean continuable;
	public boolean dirty;
	public int level = 1;
	public boolean soundOff;
	public boolean effectsOff;
	boolean firstRun;

	byte[] encode() {
		byte[] ret = null;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			// Fixed order of int, boolean, boolean, int (10 bytes), which decode reads the same
			// way. The sound flags are not part of it.
			dos.writeInt(score);
			dos.writeBoolean(continuable);
			dos.writeBoolean(dirty);
			dos.writeInt(level);
			ret = baos.toByteArray();
		} catch (Exception e) {

		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
			try {
				baos.close();
			} catch (Exception e) {
			}
		}
		return ret;
	}

	void decode(byte[] data) {
		DataInputStream dis = null;
		try {
			// Decoding stops at the first failing read, for example on short data. Fields read
			// before it keep their new values and the rest keep their old ones.
			dis = new DataInputStream(new ByteArrayInputStream(data));
			score = dis.readInt();
			continuable = dis.readBoolean();
			dirty = dis.readBoolean();
			level = dis.readInt();
		} catch (Exception e) {

		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
	}

	private void writeRecord(RecordStore rs, byte[] data, int recordId) {
		try {
			// On first run, addRecord ignores recordId and relies on records being added in the
			// order 1, 2, 3; otherwise the given id is overwritten.
			if (firstRun) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(recordId, data, 0, data.length);
			}
		} catch (RecordStoreNotFoundException e) {

		} catch (Exception e) {

		}
	}

	public void saveFlags() {
		saveRecords(false);
	}

	public void saveAll() {
		saveRecords(true);
	}

	public void saveRecords(boolean writeGameData) {
		byte[] data = new byte[1];

		try {
			RecordStore rs = RecordStore.openRecordStore("Digeebird", true);

			if (rs.getNumRecords() < 3) {
				firstRun = true;
			} else {
				firstRun = false;
			}

			// 第1个记录是声音是否开；
			if (!soundOff) {
				// 1 means on and 0 off; load treats any byte other than 1 as off.
				data[0] = 1;
			} else {
				data[0] = 0;
			}
			writeRecord(rs, data, 1);

			// 第2个记录是特殊声效是否开
			if (!effectsOff) {
				data[0] = 1;
			} else {
				data[0] = 0;
			}
			writeRecord(rs, data, 2);

			// 第3个记录是游戏区域数据保存
			byte[] record = null;
			if (writeGameData) {
				record = encode();
				writeRecord(rs, record, 3);
			}

			rs.closeRecordStore();
		} catch (Exception e) {

		}

	}

	public void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore("Digeebird", true);

			// Fewer than three records - save default values
			if (rs.getNumRecords() < 3) {
				rs.closeRecordStore();
				reset();
				saveAll();
				return;
			}

			// 把第一个记录的第一个字节赋值给音乐开关
			if (rs.getRecord(1)[0] == 1) {
				soundOff = false;
			} else {
				soundOff = true;
			}

			// 把第二个记录的第一个字节赋值给声效开关
			if (rs.getRecord(2)[0] == 1) {
				effectsOff = false;
			} else {
				effectsOff = true;
			}

			// 解码第三个记录；其中包含了游戏的数据保存
			byte[] data = rs.getRecord(3);
			decode(data);

			rs.closeRecordStore();
		} catch (Exception e) {

		}
	}

	public void markDirty() {
		dirty = true;
	}

	public void reset() {
		// level is left unchanged.
		markDirty();
		continuable = false;
		score = 0;

		soundOff = false;
		effectsOff = false;

	}

}
