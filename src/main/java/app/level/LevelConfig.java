/*
 * Loads the game's level data from res.bin in two passes. init reads the header once: the class
 * table, the animation counts, each level's animation id list, the text styles and the portrait
 * animation. load reopens the file, skips that header by working out each section's byte size,
 * then reads level blocks in order up to the requested one, so only that level's records are left.
 * Records are packed end to end in actorData, and actorIndex holds each record's start, so word k
 * of actor a is actorData[actorIndex[a] + k]. Word 0 of a record is a class id that indexes the
 * class tables filled by init.
 */
package app.level;

import app.core.GameView;
import com.a.a.anim.UiResources;
import com.a.a.map.TileMap;
import com.game.engine.Animation;

import java.io.DataInputStream;

/**
 * 关卡数据: 角色类型表、各关卡的角色记录与所需动画, 由res.bin读入。
 * <pre>
 * res.bin:
 *   byte C; C x { byte type, short sprite, byte layer, byte flags, byte category }   角色类型
 *   short animCount, short imageCount, short animationCount
 *   20 x { byte n; short[n] 动画id }                                                 各关卡所需动画
 *   byte S; S x { short color, short font }                                          文字样式
 *   short portraitAnim
 *   20 x { int flags; short n; n x { short len; short[len] 角色记录 } }                 各关卡
 * 角色记录: 0 类型 2 状态位 3 动作 5 脚本 7 动画 8/9 位置 10-13 激活区域 14 重量 15- 参数
 * </pre>
 */
public final class LevelConfig {
	private static final String DATA_FILE = "res.bin";
	/**
	 * Created on the first getInstance call and then kept for the rest of the run.
	 */
	private static LevelConfig instance;

	/**
	 * Takes the TileMap singleton when this object is constructed.
	 */
	public TileMap tileMap = TileMap.getInstance();

	/**
	 * Every actor record of the loaded level, one after another; actorIndex gives where each one
	 * starts.
	 */
	public static short[] actorData;
	public static short[] actorIndex;
	public static int actorCount;
	/**
	 * The class tables are indexed by class id, which is word 0 of an actor record; classSprites
	 * gives an index into animations.
	 */
	public static short[] classSprites;
	public static byte[] classLayers;
	public static byte[] classTypeFlags;
	private static byte[] classTypes;
	private static byte[] classCategories;

	public static UiResources[] animations;
	public static int animCount;
	public static Animation[] images;
	public static int animationCount;
	public static short[][] levelAnimations;
	public static UiResources[] logoAnimations;
	public static Animation[] logoImages;
	public static short portraitAnim;
	public static short[][] textStyles;

	/**
	 * The int that heads the loaded level's block in res.bin.
	 */
	public static int flags;
	public static byte[][][] paths;
	public static short[] triggers;
	public static byte[] areas;
	public static short[][] events;

	public static LevelConfig getInstance() {
		if (instance == null) {
			instance = new LevelConfig();
		}
		return instance;
	}

	public static int actorType(int classId) {
		return classTypes[classId];
	}

	public static int categoryOf(int classId) {
		return classCategories[classId];
	}

	public static void init() {
		try {
			// Any read error is printed and swallowed, so fields read before the failure keep
			// their new values and the rest keep their old ones.
			DataInputStream in = GameView.openData(DATA_FILE);
			int count = in.readByte();
			classTypes = new byte[count];
			classSprites = new short[count];
			classLayers = new byte[count];
			classTypeFlags = new byte[count];
			classCategories = new byte[count];
			for (int i = 0; i < count; i++) {
				classTypes[i] = in.readByte();
				classSprites[i] = in.readShort();
				classLayers[i] = in.readByte();
				classTypeFlags[i] = in.readByte();
				classCategories[i] = in.readByte();
			}
			animCount = in.readShort();
			// The image count is read straight into the array size and is not kept in a field.
			images = new Animation[in.readShort()];
			animationCount = in.readShort();
			animations = new UiResources[animCount];
			TileMap.animations = new Animation[animationCount];
			levelAnimations = new short[20][];
			for (int level = 0; level < levelAnimations.length; level++) {
				// Each level's list begins with a byte count n, followed by n shorts; for example
				// n = 3 uses 1 + 6 bytes.
				levelAnimations[level] = new short[in.readByte()];
				for (int i = 0; i < levelAnimations[level].length; i++) {
					levelAnimations[level][i] = in.readShort();
				}
			}
			textStyles = new short[in.readByte()][2];
			for (int i = 0; i < textStyles.length; i++) {
				textStyles[i][0] = in.readShort();
				textStyles[i][1] = in.readShort();
			}
			portraitAnim = in.readShort();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void load(int level) {
		try {
			DataInputStream in = GameView.openData(DATA_FILE);
			// Each class entry is 6 bytes (byte, short, byte, byte, byte), so C classes take C * 6
			// bytes.
			in.skip(in.readByte() * 6);
			// Skips the three shorts: animCount, image count and animationCount.
			in.skip(6);
			for (int i = 0; i < 20; i++) {
				// Skips each level's list of n shorts, n * 2 bytes; the count byte itself was
				// consumed by readByte.
				in.skip(in.readByte() * 2);
			}
			// Each style is two shorts (4 bytes), and the extra 2 bytes are portraitAnim.
			in.skip(in.readByte() * 4 + 2);
			// Levels have no offset table, so every block up to and including the requested one is
			// read; each pass overwrites the fields, and the last pass leaves the requested level.
			for (int i = 0; i <= level; i++) {
				flags = in.readInt();
				actorCount = in.readShort();
				actorIndex = new short[actorCount];
				short[][] records = new short[actorCount][];
				int size = 0;
				for (int actor = 0; actor < actorCount; actor++) {
					records[actor] = new short[in.readShort()];
					for (int k = 0; k < records[actor].length; k++) {
						records[actor][k] = in.readShort();
					}
					// The start offset is stored before size grows: records of lengths 16 and 20
					// give actorIndex {0, 16} and a total of 36.
					actorIndex[actor] = (short) size;
					size += records[actor].length;
				}
				actorData = new short[size];
				for (int actor = 0; actor < actorCount; actor++) {
					System.arraycopy(records[actor], 0, actorData, actorIndex[actor], records[actor].length);
				}
			}
			in.close();
			// These GameView arrays are resized to the new actor count on every load.
			GameView.slotOfActor = new short[actorCount];
			GameView.actorCellMasks = new long[actorCount];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
