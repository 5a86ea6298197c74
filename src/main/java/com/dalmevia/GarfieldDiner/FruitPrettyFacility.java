package com.dalmevia.GarfieldDiner;

import org.cocos2d.types.CGPoint;

import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;

/** A diner station that counts the users entering it (the stage reads it for the bench, DNA 9). */
public class FruitPrettyFacility extends PrettyFacility {
	public int waitingUser;

	public FruitPrettyFacility(int dnaId, int id, int level, CGPoint unitPos) {
		super(dnaId, id, level, unitPos);
	}

	@Override
	public void facilityUserEntered(PrettyFacilityUser user) {
		super.facilityUserEntered(user);
		waitingUser++;
	}
}
