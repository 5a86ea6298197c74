/*
 * Facility placed on the stage grid and configured from its facility DNA entry, level by level.
 * mUsers holds users who reserved or took one of mMaxUserCount slots, and mQueue holds those
 * waiting in line. reservePlace moves a user from the queue to a slot, and facilityUserLeft drops
 * the user from both lists. startService and isServiceFinished time a service against the stage
 * clock, and endService makes the facility available again and frees any assigned staff.
 */
package com.velvovan.prettytemplate;

import java.util.Vector;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormatManager;

public class PrettyFacility extends PrettyObject {
	protected String mSpecialType = "";
	protected int mMaxUserCount;
	protected boolean mQueueAble, mNeedStaff;
	protected float mServiceTime, mServiceProfit, mServiceScore, mServiceExp, mPatience, mServiceEndTime;
	protected CGPoint mUserOffset, mQueueStep, mStaffOffset;
	protected float mSlotStep;
	protected FACILITY_STATE mState = FACILITY_STATE.FACILITY_AVAILABLE;
	protected PrettyStaff mStaff;
	protected boolean mShowingUpgrade;
	protected final Vector<PrettyFacilityUser> mUsers = new Vector<PrettyFacilityUser>(), mQueue = new Vector<PrettyFacilityUser>();

	public PrettyFacility(int dnaId, int id, int level, CGPoint unitPos) {
		// The DNA entry is looked up by id under DNADict. An unknown id throws instead of leaving
		// the facility without data.
		mDNA = (com.velvovan.iPhoneToAndroid.NSDictionary) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/" + dnaId);
		if (mDNA == null)
			throw new IllegalArgumentException("no facility DNA " + dnaId);
		mDnaID = dnaId;
		mId = id;
		mUnitPos = unitPos;
		mSpecialType = String.valueOf(mDNA.objectForKey("specialFacilityType", ""));
		// A level of 0 or below still needs a sprite, so the image comes from level 1 at least.
		setSprite(new DCSprite(String.valueOf(levelData(Math.max(level, 1), "image"))), true);
		mSprite.setPosition(GameUnit.pixelFromUnit(unitPos));
		// Layout values are read only from level 1 (or from top-level DNA keys), so a level change
		// never moves the slots. Defaults are user offset (0,-2), slot step 2 and queue step
		// (2,0).
		mUserOffset = CGPoint.make(levelNum(1, "userX", 0), levelNum(1, "userY", -2));
		mSlotStep = levelNum(1, "slotStep", 2);
		mQueueStep = CGPoint.make(levelNum(1, "queueX", 2), levelNum(1, "queueY", 0));
		mStaffOffset = GameUnit.pixelFromUnit(CGPoint.make(levelNum(1, "staffX", 0), levelNum(1, "staffY", 2)));
		setLevel(level);
	}

	public void setLevel(int level) {
		mLevel = level;
		mServiceTime = levelNum(level, "serviceTime", 0);
		mServiceProfit = levelNum(level, "serviceProfit", 0);
		mServiceScore = levelNum(level, "serviceScore", 0);
		mServiceExp = levelNum(level, "serviceFinishedExp", 0);
		mPatience = levelNum(level, "patientTimeIncreased", 0);
		// Per-level values fall back to top-level DNA keys and then to these defaults. A level
		// with no maxUserCount takes one user.
		mMaxUserCount = (int) levelNum(level, "maxUserCount", 1);
		mQueueAble = levelNum(level, "queueAble", 0) != 0;
		mNeedStaff = levelNum(level, "needStaff", 0) != 0;
		Object img = levelData(level, "image");
		// Only levels above 1 swap the texture, which also fires the sprite-change signal. Lower
		// levels keep the image the constructor set.
		if (img != null && mSprite != null && level > 1)
			setSpriteWithFile(String.valueOf(img));
	}

	public String getSpecialFacilityType() { return mSpecialType; }

	public int getMaxUserCount() { return mMaxUserCount; }

	public void setMaxUserCount(int count) { mMaxUserCount = count; }

	public boolean getFacilityUserQueueAble() { return mQueueAble; }

	public Vector<PrettyFacilityUser> getFacilityUserQueueArray() { return mQueue; }

	public Vector<PrettyFacilityUser> getFacilityUserArray() { return mUsers; }

	public boolean needStaff() { return mNeedStaff; }

	public float getServiceTime() { return mServiceTime; }

	public float getServiceProfit() { return mServiceProfit; }

	public float getServiceScore() { return mServiceScore; }

	public float getServiceFinishedExp() { return mServiceExp; }

	public float getPatientTimeIncreased() { return mPatience; }

	public FACILITY_STATE getFacilityState() { return mState; }

	public PrettyStaff getStaff() { return mStaff; }

	public void setStaff(PrettyStaff staff) { mStaff = staff; }

	public CGPoint getStaffPosOffset() { return mStaffOffset; }

	public CGPoint getStaffPos() { return CGPoint.ccpAdd(mSprite.getPosition(), mStaffOffset); }

	public CGPoint getUserPos(int i) {
		// Slot i lies i slot steps along x from slot 0. With defaults and the facility at unit
		// (10,5), slot 1 is at unit (12,3) before conversion to pixels.
		return GameUnit.pixelFromUnit(CGPoint.make(mUnitPos.x + mUserOffset.x + i * mSlotStep, mUnitPos.y + mUserOffset.y));
	}

	public CGPoint getQueuePos(int i) {
		// Queue place i lies (i + 1) queue steps from the user offset. With defaults and the
		// facility at unit (10,5), place 0 is at (12,3) and place 1 at (14,3).
		return GameUnit.pixelFromUnit(CGPoint.make(mUnitPos.x + mUserOffset.x + mQueueStep.x * (i + 1), mUnitPos.y + mUserOffset.y + mQueueStep.y * (i + 1)));
	}

	public boolean canFacilityUserEnter(PrettyFacilityUser user) {
		// False for any special-type facility and for level 0 or below. Otherwise a user already
		// in mUsers is accepted, and other users are accepted only while a slot is free.
		return mSpecialType.length() == 0 && mLevel > 0 && (mUsers.contains(user) || mUsers.size() < mMaxUserCount);
	}

	public void reservePlace(PrettyFacilityUser user) {
		// Removing the user from the queue first keeps it out of both lists at once, and the
		// contains check prevents a duplicate slot.
		mQueue.remove(user);
		if (!mUsers.contains(user))
			mUsers.add(user);
	}

	public void addToQueue(PrettyFacilityUser user) {
		if (!mQueue.contains(user))
			mQueue.add(user);
	}

	public void facilityUserEntered(PrettyFacilityUser user) {
	}

	public void facilityUserLeft(PrettyFacilityUser user) {
		mUsers.remove(user);
		mQueue.remove(user);
	}

	public boolean hasWaitingUser() {
		for (PrettyFacilityUser u : mUsers)
			if (u.isWaitingForService())
				return true;
		return false;
	}

	public void startService(float stageTime, float duration) {
		mState = FACILITY_STATE.FACILITY_SERVING;
		mServiceEndTime = stageTime + duration;
	}

	public boolean isServiceFinished(float stageTime) {
		return mState == FACILITY_STATE.FACILITY_SERVING && stageTime >= mServiceEndTime;
	}

	public void endService() {
		mState = FACILITY_STATE.FACILITY_AVAILABLE;
		if (mStaff != null) {
			// The staff member is released before the reference is dropped, so it is not left
			// bound to this facility.
			mStaff.releaseFacility();
			mStaff = null;
		}
	}

	public void reset() {
		mUsers.clear();
		mQueue.clear();
		endService();
	}

	public void showFacilityUpgrade() {
		mShowingUpgrade = true;
		showUpgradeBubble("upgrade_bubble.png");
	}

	public void cancelFacilityUpgrade() {
		mShowingUpgrade = false;
		hideUpgradeBubble();
	}

	public boolean isShowingFacilityUpgrade() { return mShowingUpgrade; }

	public void showRewardLabel(float profit, float score, float exp) {
		// Only the profit is shown, rounded to a whole number: 12.6 shows as +$13.
		CCLabel_iPhone l = new CCLabel_iPhone(String.format("+$%d", Math.round(profit)), TextFormatManager.sharedManager().getTextFormat("GD_rewardLabelFont"));
		l.setPosition(mSprite.getContentSize().width / 2, mSprite.getContentSize().height);
		mSprite.addChild(l, 20);
		// The label rises three grid units while fading over one second. The callback then calls
		// removeRewardLabel by name to detach it.
		l.runAction(CCSequence.actions(CCSpawn.actions(CCMoveBy.action(1f, CGPoint.make(0, GameUnit.pixelHeightFromUnitHeight(3))), CCFadeOut.action(1f)),
				CCCallFuncN.action(this, "removeRewardLabel")));
	}

	public void removeRewardLabel(Object node) {
		((CCNode) node).removeFromParentAndCleanup(true);
	}
}
