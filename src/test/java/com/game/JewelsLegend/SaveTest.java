/*
 * Checks SaveData's records and its save file. It covers stars from a level's total, the rules for
 * bests and level counts, a write-and-read round trip, a file of another version, and a report
 * sent only once. Records go through recordScore under GameConfig.worldId. reload writes the file
 * and reads it back, while load only reads it, dropping changes made since the last write.
 */
package com.game.JewelsLegend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.JewelsLegend.data.GameConfig;
import com.game.JewelsLegend.data.SaveData;
import com.game.JewelsLegend.gameplay.CountdownBar;
import com.game.JewelsLegend.gameplay.SceneController;
import com.rabbit.gbd.GameContext;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The save file JewelsStar.ini and the records kept in it (job 11). */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	private static File saveFile() {
		return new File(GameContext.app.getFilesDir(), "JewelsStar.ini");
	}

	@Test
	public void theResultsGiveOneToThreeStarsByTotal() {
		Game.start();
		GameConfig.worldId = 1;
		// With no time left the total is the score alone, so the table below gives the star bounds
		// directly.
		Game.set(CountdownBar.class, "displayedProgress", 0f);
		// Each row uses its own level index, so one record never raises another level's best.
		int[][] scoresAndStars = { { 0, 1 }, { 16665, 1 }, { 33332, 2 }, { 49998, 3 }, { 90000, 3 } };
		for (int level = 0; level < scoresAndStars.length; level++) {
			GameConfig.levelIndex = level;
			GameConfig.score = scoresAndStars[level][0];
			SceneController.start();
			assertEquals(scoresAndStars[level][1], SaveData.getStars(level));
		}
		// The time left adds up to 50000: half the bar and 8333 points make 33333, two stars.
		Game.set(CountdownBar.class, "displayedProgress", 0.5f);
		GameConfig.levelIndex = 9;
		GameConfig.score = 8333;
		SceneController.start();
		assertEquals(33333, SaveData.getBest(9));
		assertEquals(2, SaveData.getStars(9));
	}

	@Test
	public void bestsOnlyRiseAndTheCountIsTheHighestLevelPlayedPerWorld() {
		Game.start();
		GameConfig.worldId = 1;
		SaveData.recordScore(5, 900, 3);
		// The lower second score replaces score, but not best or stars.
		SaveData.recordScore(5, 400, 1);
		assertEquals(400, SaveData.getScore(5));
		assertEquals(900, SaveData.getBest(5));
		assertEquals(3, SaveData.getStars(5));
		SaveData.recordScore(2, 100, 1);
		// The count is the highest index played plus one: 6 after index 5, and index 2 does not
		// lower it. The stars add up to 3 + 1.
		assertEquals(6, SaveData.getLevelCount(1));
		assertEquals(4, SaveData.sumStars(1));

		GameConfig.worldId = 2;
		// World 2 keeps its own records, apart from world 1's.
		assertEquals(0, SaveData.getBest(5));
		SaveData.recordScore(0, 50, 2);
		assertEquals(1, SaveData.getLevelCount(2));
		assertEquals(6, SaveData.getLevelCount(1));
	}

	@Test
	public void theSaveFileKeepsEverythingAcrossALoad() {
		Game.start();
		GameConfig.worldId = 1;
		SaveData.recordScore(4, 500, 2);
		GameConfig.worldId = 2;
		SaveData.recordScore(7, 900, 3);
		SaveData.sfxOn = false;
		SaveData.setRateChoice(2);
		SaveData.reload();

		// These changes are never written, so the load below brings back 900 and sound off.
		SaveData.recordScore(7, 1, 1);
		SaveData.sfxOn = true;
		SaveData.load();
		assertFalse(SaveData.sfxOn);
		assertTrue(SaveData.musicOn);
		assertEquals(2, SaveData.rateChoice);
		assertEquals(900, SaveData.getScore(7));
		assertEquals(8, SaveData.getLevelCount(2));
		GameConfig.worldId = 1;
		assertEquals(500, SaveData.getBest(4));
		assertEquals(2, SaveData.getStars(4));
		assertEquals(5, SaveData.getLevelCount(1));
	}

	@Test
	public void aFileOfAnotherVersionIsReadButNeverOverwritten() throws Exception {
		Game.start();
		// Offset 15 + 1200 lies past the 100 levels, 12 bytes each.
		byte[] file = new byte[3627];
		// Version 1002, then world 1's count of 5 after the 15-byte head and its 100 levels.
		file[0] = (byte) 0xEA;
		file[1] = 0x03;
		file[15 + 1200] = 5;
		Files.write(saveFile().toPath(), file);
		SaveData.load();
		assertEquals(5, SaveData.getLevelCount(1));
		GameConfig.worldId = 1;
		SaveData.recordScore(9, 100, 1);
		SaveData.reload();
		// After a write and a read, the file still holds exactly the bytes written above.
		assertArrayEquals(file, Files.readAllBytes(saveFile().toPath()));
	}

	@Test
	public void aWorldReachingNinetyEightLevelsIsReportedOnce() {
		Game.start();
		GameConfig.worldId = 2;
		// Index 97 brings world 2 to a count of 98.
		SaveData.recordScore(97, 100, 1);
		SaveData.reload();
		SaveData.load();
		SaveData.load();
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UrlRequest");
		// There is one report, though the file was written once and read three times.
		assertEquals(1, sent.size());
		assertEquals("http://stats.example/w/BasCount/cust2?pd=com.game.JewelsLegend", sent.get(0).msg);
	}
}
