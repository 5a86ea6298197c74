/*
 * Models a staff member loaded from StaffDNA.plist. It keeps a home point in pixels, the facility
 * DNA ids it may serve, a walking speed and service-time factor taken from its level, and a small
 * state machine. PrettyStage sends it to a facility with gotoFacility, calls arrived when the walk
 * ends and releaseFacility when the facility has nobody waiting, and resetPosition sends it home
 * at day start. Level 0 means not hired: the sprite is dimmed and isAvailable returns false.
 */
package com.velvovan.prettytemplate;

import java.util.Vector;

import org.cocos2d.types.CGPoint;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;

public class PrettyStaff extends PrettyObject {
	protected CGPoint mHome;
	protected STAFF_STATE mState = STAFF_STATE.STAFF_AVAILABLE;
	protected PrettyFacility mFacility;
	protected final Vector<Integer> mServes = new Vector<Integer>();
	protected float mServiceTimeFactor = 1f;

	public PrettyStaff(int dnaId, int id, int level, CGPoint unitPos) {
		mDNA = (NSDictionary) PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData("DNADict/" + dnaId);
		if (mDNA == null)
			throw new IllegalArgumentException("no staff DNA " + dnaId);
		mDnaID = dnaId;
		mId = id;
		mUnitPos = unitPos;
		mHome = GameUnit.pixelFromUnit(unitPos);
		// Fills mServes from the DNA's serveFacilities list, and canServeFacility matches a
		// facility's DNA id against it.
		PrettyFacilityUserGenerator.ints(mDNA, "serveFacilities", mServes);
		setSprite(new DCSprite(String.valueOf(mDNA.objectForKey("image", "staff.png"))), false);
		mSprite.setPosition(mHome);
		setLevel(level);
	}

	public void setLevel(int level) {
		mLevel = level;
		// Speed in pixels per second is the level's speed value (100 is passed as the fallback)
		// times the image scale width, e.g. 100 at scale 1.5 gives 150.
		walkPPS = levelNum(level, "speed", 100) * GameUnit.getImageScale().width;
		mServiceTimeFactor = levelNum(level, "serviceTimeFactor", 1);
		mSprite.setOpacity(level > 0 ? 255 : 110);
	}

	public float getServiceTimeFactor() { return mServiceTimeFactor; }

	public STAFF_STATE getStaffState() { return mState; }

	public void setStaffState(STAFF_STATE state) { mState = state; }

	public boolean isAvailable() { return mLevel > 0 && mState == STAFF_STATE.STAFF_AVAILABLE; }

	public PrettyFacility getFacility() { return mFacility; }

	public boolean canServeFacility(PrettyFacility facility) { return facility != null && mServes.contains(facility.getDnaID()); }

	public void gotoFacility(PrettyFacility facility) {
		mFacility = facility;
		// Both sides of the link are set here, and PrettyStage.updateFacility reads the facility's
		// staff reference to decide whether to summon another.
		facility.setStaff(this);
		mState = STAFF_STATE.STAFF_WALKING;
	}

	public void arrived() {
		if (mState == STAFF_STATE.STAFF_WALKING)
			mState = STAFF_STATE.STAFF_AVAILABLE;
	}

	public void releaseFacility() {
		mFacility = null;
		// Release does not override the showing-upgrade state; only cancelUpgrade leaves it.
		if (mState != STAFF_STATE.STAFF_SHOWING_UPGRADE)
			mState = STAFF_STATE.STAFF_AVAILABLE;
	}

	public void resetPosition() {
		clearWaypoints();
		mFacility = null;
		mSprite.stopAllActions();
		mSprite.setPosition(mHome);
		// Listeners, such as PrettyStage.updateObjectZ, reorder the sprite's draw depth for its
		// home position.
		mUpdateZSignal.dispatchWithSender(this);
	}

	public void showUpgrade() {
		mState = STAFF_STATE.STAFF_SHOWING_UPGRADE;
		showUpgradeBubble(mLevel == 0 ? "hire_bubble.png" : "upgrade_bubble.png");
		mSprite.setUserInteractionEnabled(true);
	}

	public void cancelUpgrade() {
		if (mState == STAFF_STATE.STAFF_SHOWING_UPGRADE)
			mState = STAFF_STATE.STAFF_AVAILABLE;
		hideUpgradeBubble();
		mSprite.setUserInteractionEnabled(false);
	}
}
