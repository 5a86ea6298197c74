/*
 * Represents an obstacle on the stage, built from its entry in ObstacleDNA.plist and placed at a
 * unit position, which can be offered as an upgrade into a facility. showFacilityUpgrade and
 * cancelFacilityUpgrade change the state, the bubble and touch input together.
 */
package com.velvovan.prettytemplate;

import org.cocos2d.types.CGPoint;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;

public class PrettyObstacle extends PrettyObject {
	protected OBSTACLE_STATE mState = OBSTACLE_STATE.OBSTACLE_NORMAL;

	public PrettyObstacle(int dnaId, int id, CGPoint unitPos) {
		mDNA = (NSDictionary) PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("DNADict/" + dnaId);
		// The DNA is resolved before any field is set, so a missing entry throws before a sprite
		// is ever created.
		if (mDNA == null)
			throw new IllegalArgumentException("no obstacle DNA " + dnaId);
		mDnaID = dnaId;
		mId = id;
		mUnitPos = unitPos;
		setSprite(new DCSprite(String.valueOf(mDNA.objectForKey("image", "obstacle.png"))), false);
		mSprite.setPosition(GameUnit.pixelFromUnit(unitPos));
	}

	public OBSTACLE_STATE getObstacleState() { return mState; }

	public int getUpgradeToFacilityDNAID() { return (int) levelNum(0, "upgradeToFacilityDNAID", 0); }

	public int getUpgradeLevelPrerequisite() { return (int) levelNum(0, "levelPrerequisite", 1); }

	public void showFacilityUpgrade() {
		// A DNA id of zero or less means there is no facility to upgrade to, so the state stays
		// normal and no bubble appears.
		if (getUpgradeToFacilityDNAID() <= 0)
			return;
		mState = OBSTACLE_STATE.OBSTACLE_SHOWING_FACILITY_UPGRADE;
		showUpgradeBubble("upgrade_bubble.png");
		mSprite.setUserInteractionEnabled(true);
	}

	public void cancelFacilityUpgrade() {
		mState = OBSTACLE_STATE.OBSTACLE_NORMAL;
		hideUpgradeBubble();
		mSprite.setUserInteractionEnabled(false);
	}
}
