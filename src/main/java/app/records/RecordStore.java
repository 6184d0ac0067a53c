package app.records;

import com.mr.buniao.ps.BuNiaoPS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 记录存储, 对应j2me的RecordStore。每个存储保存为应用私有目录中的一个文件"名称.rms",
 * 格式为: 记录数(int), 然后每条记录的长度(int)与内容。每次修改都立即写入文件。
 */
public final class RecordStore {
	/** 存储文件
	 */
	private final File file;
	/** 记录, 下标0为记录1
	 */
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();
	/** 私有构造函数
	 * @param _file 存储文件
	 */
	private RecordStore(File _file) {
		this.file = _file;
	}
	/** 打开存储, 不存在时为空存储
	 * @param name 存储名称
	 * @return 存储
	 * @throws IOException 读取失败
	 */
	public static RecordStore open(String name) throws IOException {
		RecordStore store = new RecordStore(new File(BuNiaoPS.activity.getFilesDir(), name + ".rms"));
		if (store.file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					store.records.add(data);
				}
			} finally {
				in.close();
			}
		}
		return store;
	}
	/** 记录数
	 * @return 记录数
	 */
	public int size() {
		return records.size();
	}
	/** 读取记录
	 * @param id 记录号, 从1开始
	 * @return 记录内容的副本
	 */
	public byte[] read(int id) {
		return records.get(id - 1).clone();
	}
	/** 添加一条记录
	 * @param data 数据
	 * @param offset 起始位置, 保存从这里到末尾的数据
	 * @throws IOException 写入失败
	 */
	public void add(byte[] data, int offset) throws IOException {
		records.add(Arrays.copyOfRange(data, offset, data.length));
		save();
	}
	/** 替换记录内容
	 * @param id 记录号, 从1开始
	 * @param data 数据
	 * @param len 长度
	 * @throws IOException 写入失败
	 */
	public void write(int id, byte[] data, int len) throws IOException {
		records.set(id - 1, Arrays.copyOf(data, len));
		save();
	}
	/** 关闭, 修改已经写入文件, 无事可做
	 */
	public void close() {
	}
	/** 把全部记录写入文件
	 * @throws IOException 写入失败
	 */
	private void save() throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(records.size());
			for (byte[] data : records) {
				out.writeInt(data.length);
				out.write(data);
			}
		} finally {
			out.close();
		}
	}
}
