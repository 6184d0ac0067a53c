package app.storage;

import android.pay.store.DataStore;

/**
 * 按记录名保存的整数值, 记录在DataStore中。
 */
public final class Storage {
	/**
	 * 保存数值
	 * @param name  记录名
	 * @param value 数值
	 */
	public static void put(String name, int value) {
		DataStore store = DataStore.getInstance();
		store.openWrite(name);
		store.writeInt(value);
		store.commit();
	}

	/**
	 * 读取数值, 没有该记录时返回给定的值
	 * @param name  记录名
	 * @param value 没有记录时的值
	 * @return 数值
	 */
	public static int read(String name, int value) {
		if (DataStore.exists(name)) {
			DataStore store = DataStore.getInstance();
			store.openRead(name);
			value = store.readInt();
			store.close();
		}
		return value;
	}
}
