/*
 * Plays day 3 with the music player (facility 30), the blocker (facility 40) and the door
 * (obstacle 27), and checks their charges, images and timing. charges() reads the label a
 * facility's sprite keeps under tag 1.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.sound.SoundEngine;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;

public class StationsTest extends GameTest {
	static String charges(PrettyFacility f) {
		return ((CCLabel) f.sprite().getChildByTag(1)).getString();
	}

	static String image(CCNode n) {
		return ((DCSprite) n).getTexture().getName();
	}

	@Test
	public void vipDoorMusicPlayerAndBlockerInADay() throws Exception {
		FruitPrettyStage s = (FruitPrettyStage) enterStage();
		s.mDay = 3;
		tap(sprite("btn_start.png"));
		SoundEngine e = SoundEngine.sharedManager();
		PrettyFacility m = s.findFacilityByID(30), b = s.findFacilityByID(40);
		CCNode door = s.findObstacleByID(27).sprite();
		float closed = door.getPosition().x, t;
		idle(2.5);
		t = s.stageTime;
		// While the layer's child with tag 102 shows, music is silent, stage time stands still and
		// the speed button does nothing.
		assertNotNull(layer().getChildByTag(102));
		assertEquals(0, e.musicVolume(), 0);
		tap(sprite("btn_speed.png"));
		idle(1);
		assertEquals(t, s.stageTime, 0);
		assertEquals(1, s.mGameSpeed, 0);
		idle(3);
		assertNull(layer().getChildByTag(102));
		assertTrue(s.stageTime > t);
		// Once stage time moves, the door has slid more than 50 units from its closed x.
		assertTrue(door.getPosition().x < closed - 50);
		tap(m.sprite());
		assertEquals("01", charges(m));
		assertEquals("musicbox.ogg", e.lastSoundEffect());
		assertNotNull(sprite("music_note.png"));
		// After 8.5 seconds the music note is gone and the door is back within one unit.
		run(8.5);
		assertNull(sprite("music_note.png"));
		assertEquals(closed, door.getPosition().x, 1);
		tap(m.sprite());
		assertEquals("00", charges(m));
		tap(b.sprite());
		assertEquals("0", charges(b));
		assertEquals("dv_gate.png", image(b.sprite()));
		int n = s.mWaitingOutdoorArray.size();
		run(7);
		assertTrue(s.mIsEntryBlocked);
		// While entry is blocked the outdoor queue doesn't grow; once it lifts, one more user is
		// waiting.
		assertEquals(n, s.mWaitingOutdoorArray.size());
		run(5);
		assertFalse(s.mIsEntryBlocked);
		assertEquals(.8f, e.musicVolume(), .01); // faded back after the second song
		assertEquals("dv_gatedisplay.png", image(b.sprite()));
		assertEquals(n + 1, s.mWaitingOutdoorArray.size());
		s.stagePrepare();
		// Preparing the next day refills the charges to "02" and "1" and puts the door back, with
		// a y scale of 5/3, about 1.667.
		assertEquals("02", charges(m));
		assertEquals("1", charges(b));
		assertEquals(closed, door.getPosition().x, 0);
		assertEquals(5 / 3f, door.getScaleY(), .01);
	}
}
