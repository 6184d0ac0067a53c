/*
 * Stores a few typed values in record 1 of a named RecordStore and reads them back. A write runs
 * openWrite, then writeInt, writeBoolean or writeByte calls, then commit. A read runs openRead,
 * then reads in the same order and types as written, then close. The stream fields live on one
 * shared instance, so only one read and one write can be in progress at a time.
 */
package android.pay.store;

import app.records.RecordStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * <p>使用RecordStore保存的计费数据。</p>
 * 写入时先调用beginWrite, 再写入数值, 最后由commitWrite保存到记录1;
 * 读取时先调用beginRead, 再读取数值, 最后由endRead关闭。
 */
public final class DataStore {
	
	/** 数据输入流
	 */
	DataInputStream  inStream;
	/** 字节输入流
	 */
	ByteArrayInputStream inBuffer;
	/** 正在读取的记录名称
	 */
	String readName;
	/** 数据输出流
	 */
	DataOutputStream outStream;
	/** 字节输出流
	 */
	ByteArrayOutputStream  outBuffer;
	/** 正在写入的记录名称
	 */
	String writeName;
	
	/** 记录单例
	 */
	private static DataStore instance = null;
	/** 私有构造函数
	 */
	private DataStore(){
	}
	
	/** 获得单例
	 * @return DataStore 单例
	 */
	public static DataStore getInstance(){
		if(instance == null) {
			instance = new DataStore();
		}
		return instance;
	}
    /** 判断是否有该记录
     * @param recordName 
     *        记录名
     * @return 
     *         是否存在该记录
     */
	public static boolean exists(String recordName) {
		byte[] buffers = null;
		try {
			RecordStore store = RecordStore.open(recordName);
			if (store != null && store.size() > 0) {
				buffers = store.read(1);
				store.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns true only when the store opens, holds at least one record and read(1) returns
		// data. Any exception gives false.
		return buffers != null;
	}
	/** 写入Int类型的值
	 * @param value
	 */
	public final void writeInt(int value) {
		// Exceptions are discarded, including the one when openWrite was not called, so the value
		// is dropped without notice.
		try {
			outStream.writeInt(value);
		} catch (Exception e) {
		}
	}
	/** 写入boolean类型的值
	 * @param value
	 */
	public final void writeBoolean(boolean value) {
		try {
			outStream.writeBoolean(value);
		} catch (Exception e) {
		}
	}
	/** 写入byte类型的值
	 * @param value
	 */
	public final void writeByte(byte value) {
		try {
			outStream.writeByte(value);
		} catch (Exception e) {
		}
	}

	/** 开始写入数据
	 * @param dataName 
	 *        记录名称
	 */
	public final void openWrite(String dataName) {
		// Replaces any buffer that was not yet committed.
		outBuffer = new ByteArrayOutputStream();
		outStream = new DataOutputStream(outBuffer);
		writeName = dataName;
    }
	/** 提交, 将写入的数据保存到记录中
	 * @return 是否保存成功
	 */
	public final boolean commit() {
		boolean ref = false;
		try {
			byte[] buffer = outBuffer.toByteArray();
			RecordStore store = RecordStore.open(writeName);
			if (store != null) {
				// 空记录时先添加一条占位记录
				if (store.size() <= 0) {
					store.add(new byte[1], 0);
				}
				// The whole buffer replaces record 1. For example, writeInt then writeBoolean
				// stores 4 + 1 = 5 bytes.
				store.write(1, buffer, buffer.length);
				store.close();
				// The streams are reset only after a successful write. If an exception occurs or
				// the store is null, the buffer and name stay set.
				outStream.close();
				outBuffer.close();
				outStream = null;
				outBuffer = null;
				writeName = "";
				ref = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ref;
	}
	/** 结束读取数据
	 */
	public final void close() {
		try {
			// If openRead found no data, inStream is null. The exception is then printed and the
			// fields are kept.
			inStream.close();
			inBuffer.close();
			inStream = null;
			inBuffer = null;
			readName = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 开始读取数据
	 * @param dataName 记录名称
	 */
	public final void openRead(String dataName) {
		try {
			RecordStore store = RecordStore.open(dataName);
			// With a missing or empty record the fields stay as they were, so later reads use an
			// earlier stream or fall back to defaults.
			if (store != null && store.size() > 0) {
				byte[] buffers = store.read(1);
				store.close();
				inBuffer = new ByteArrayInputStream(buffers);
				inStream = new DataInputStream(inBuffer);
				readName = dataName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 读入Boolean类型的值,若失败则返回false
	 * @return boolean 数值
	 */
	public final boolean readBoolean() {
		boolean value = false;
		try {
			// Reads must mirror the write order. For example, writeInt(7) then writeBoolean(true)
			// is read back with readInt then readBoolean.
			value = inStream.readBoolean();
		} catch (Exception e) {
		}
		return value;
	}

	/** 读入Int类型的值,若失败则返回0
	 * @return 
	 *        读取到的int数值
	 */
	public final int readInt() {
		// The fallback 0 cannot be told apart from a stored 0.
		int value = 0;
		try {
			value = inStream.readInt();
		} catch (Exception e) {
		}
		return value;
	}
	/** 读入byte类型的值,若失败则返回0
	 * @return byte 数值
	 */
	public final byte readByte() {
		byte value = 0;
		try {
			value = inStream.readByte();
		} catch (Exception e) {
		}
		return value;
	}

	
}
