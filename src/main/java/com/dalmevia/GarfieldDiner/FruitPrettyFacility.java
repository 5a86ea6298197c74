/*
 * A facility that counts users who enter: each facilityUserEntered call runs the base handling
 * first and then adds one to waitingUser.
 */
package com.dalmevia.GarfieldDiner;

import org.cocos2d.types.CGPoint;

import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;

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
