/*
 * Loads all 20 levels after the game has reached its menu. For each one it checks that the map is
 * 480 by 320, every actor's sprite is loaded, actor 0 is the hook, four unique actor types each
 * appear exactly once, and the level's type 6 catches together can reach its gold goal.
 */
package app.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.GameView;
import app.sprite.ItemSprite;
import com.a.a.anim.UiResources;
import com.a.a.map.TileMap;
import com.mr.buniao.ps.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** All 20 levels load: their actors, the animations they need, their map, and goals their catches can reach. */
@RunWith(RobolectricTestRunner.class)
public class LevelDataTest extends GameRun {
	@Test
	public void everyLevelLoadsWhatItsActorsNeed() {
		// Starting the game first runs LevelConfig.init, which the class tables read below depend
		// on.
		toMenu();
		for (int level = 0; level < 20; level++) {
			LevelConfig.load(level);
			int[] ids = UiResources.idsForLevel(level);
			UiResources.loadAll("animation.bin", ids, LevelConfig.animations, LevelConfig.images);
			TileMap.getInstance().load(level, "map.bin");
			assertEquals(480, TileMap.getInstance().pixelWidth);
			assertEquals(320, TileMap.getInstance().pixelHeight);
			// Type counts are kept in 17 slots, so any type at 17 or above would fail this test.
			int[] typeCount = new int[17];
			int rewards = 0;
			for (int actor = 0; actor < LevelConfig.actorCount; actor++) {
				int record = LevelConfig.actorIndex[actor];
				int classId = LevelConfig.actorData[record];
				int type = LevelConfig.actorType(classId);
				typeCount[type]++;
				assertNotNull("level " + level + " actor " + actor,
						LevelConfig.animations[LevelConfig.classSprites[classId]]);
				// Type 6 actors are the catches; each one pays REWARD_CONFIG[category][word 7 of
				// its record][1].
				if (type == 6) {
					int category = LevelConfig.categoryOf(classId);
					rewards += ItemSprite.REWARD_CONFIG[category][LevelConfig.actorData[record + 7]][1];
				}
			}
			assertEquals("the hook is actor 0", 0,
					LevelConfig.actorType(LevelConfig.actorData[LevelConfig.actorIndex[0]]));
			for (int type : new int[] {1, 8, 9, 16}) {
				assertEquals("level " + level + " type " + type, 1, typeCount[type]);
			}
			assertTrue("level " + level + " goal", rewards >= GameView.levelGoals[level]);
			// Releases the level's animations so that the next level starts from empty slots.
			UiResources.release(ids, LevelConfig.animations, LevelConfig.images);
		}
	}
}
