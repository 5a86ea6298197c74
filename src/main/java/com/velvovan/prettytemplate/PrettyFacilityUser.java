/*
 * A stage unit that visits facilities in the order given by a cycle of facility DNA ids, waits
 * with limited patience, gets served and can be dragged by touch. update drives the waiting states
 * against the stage clock. When patience runs out, a waiting state turns into its hurry variant,
 * and when the hurry time runs out the user times out. Results go out through signals (drag move,
 * drag end, timeout, removal, all services finished) instead of return values. A drag that no
 * listener settles snaps back to where it started.
 */
package com.velvovan.prettytemplate;

import java.util.Vector;

import android.view.MotionEvent;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.gamesystem.Signal;
import com.velvovan.iPhoneToAndroid.NSDictionary;

public class PrettyFacilityUser extends PrettyObject {
	public static final String HURRY_BUBBLE = "bubble_hurry.png";
	public boolean isWildCard;
	protected DCAnimatedSprite mBubbleSprite;
	protected boolean mBIsAnimatedBubble, mBIsShowingBubble;
	protected GAMEOBJECT_BUBBLESTYLE mBubbleStyle = GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE;
	protected CGPoint mBubbleOffset = CGPoint.zero();
	protected CCNode moneyItemEffect, mEffectSprite;
	protected float mMaxWaitTime, mMaxHurryTime, mStateTimer;
	/**
	 * The initial state has mStateTimer at 0, so until a start method stamps the time, patience is
	 * counted from stage time 0.
	 */
	protected FACILITY_USER_STATE mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY;
	protected PrettyFacility mFacility;
	/**
	 * Facility DNA ids to visit, in order. mCycleIndex points at the next one and moves forward
	 * after each finished service.
	 */
	protected Vector<Integer> mCycle = new Vector<Integer>();
	protected int mCycleIndex;
	protected float mProfit, mScore, mMoneyFactor, mScoreFactor, mFinishedExp;
	/**
	 * mPerfect starts true and is cleared by the first hurry. mEntered is set by enterFacility and
	 * cleared by setFacility.
	 */
	protected boolean mPerfect = true, mDragEnabled = true, mDragging, mEntered, mInQueue, mTimedOut;
	protected CGPoint mPosBeforeDrag, mDragOffset = CGPoint.zero();
	protected String mWalkAnim;
	protected final Signal mDragMoveSignal = new Signal(), mDragEndSignal = new Signal(), mRemoveSignal = new Signal(), mTimeoutSignal = new Signal(),
			mFinishedAllServiceSignal = new Signal();

	public PrettyFacilityUser(int dnaId, CGPoint position) {
		// An unknown DNA id throws. mId comes from the DNA's ID key and otherwise defaults to the
		// DNA id.
		mDNA = (NSDictionary) PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/" + dnaId);
		if (mDNA == null)
			throw new IllegalArgumentException("no facility user DNA " + dnaId);
		mDnaID = dnaId;
		mId = (int) levelNum(0, "ID", dnaId);
		Object frames = mDNA.objectForKey("spriteFrames");
		// An animated sprite is used only when the DNA lists sprite frames. Otherwise a static
		// image is used, with user.png as the default.
		setSprite(frames != null ? new DCAnimatedSprite(String.valueOf(frames), String.valueOf(mDNA.objectForKey("spriteAnim")))
				: new DCSprite(String.valueOf(mDNA.objectForKey("sprite", "user.png"))), true);
		// Anchor (0.5,0) places the sprite's bottom centre at the unit position.
		mSprite.setAnchorPoint(0.5f, 0f);
		mSprite.setPosition(GameUnit.pixelFromUnit(position));
		mUnitPos = position;
		walkPPS = levelNum(0, "walkSpeed", 120);
		mMaxWaitTime = levelNum(0, "patience", 20);
		mMaxHurryTime = levelNum(0, "hurryTime", 10);
		mMoneyFactor = levelNum(0, "moneyFactor", 1);
		mScoreFactor = levelNum(0, "scoreFactor", 1);
		mFinishedExp = levelNum(0, "exp", 1);
		// The star effect is created hidden once and reused by showEffect.
		DCSprite effect = new DCSprite("effect_star.png");
		effect.setVisible(false);
		effect.setPosition(mSprite.getContentSize().width / 2, mSprite.getContentSize().height);
		mSprite.addChild(effect, 5);
		mEffectSprite = effect;
	}

	public Signal dragMoveSignal() { return mDragMoveSignal; }

	public Signal dragEndSignal() { return mDragEndSignal; }

	public Signal removeSignal() { return mRemoveSignal; }

	public Signal timeoutSignal() { return mTimeoutSignal; }

	public Signal finishedAllServiceSignal() { return mFinishedAllServiceSignal; }

	@Override
	public void removeAllSignal() {
		super.removeAllSignal();
		mDragMoveSignal.removeAllListeners();
		mDragEndSignal.removeAllListeners();
		mRemoveSignal.removeAllListeners();
		mTimeoutSignal.removeAllListeners();
		mFinishedAllServiceSignal.removeAllListeners();
	}

	public String getVIP_pic() { return (String) mDNA.objectForKey("VIP_pic"); }

	public boolean getPerfect() { return mPerfect; }

	public float getProfit() { return mProfit; }

	public void setProfit(float profit) { mProfit = profit; }

	public float getScore() { return mScore; }

	public void setScore(float score) { mScore = score; }

	public float getMoneyFactor() { return mMoneyFactor; }

	public float getScoreFactor() { return mScoreFactor; }

	public float getFinishedExp() { return mFinishedExp; }

	public float getStateTimer() { return mStateTimer; }

	public void setStateTimer(float t) { mStateTimer = t; }

	public FACILITY_USER_STATE getFacilityUserState() { return mFacilityUserState; }

	public void setFacilityUserState(FACILITY_USER_STATE state) { mFacilityUserState = state; }

	public PrettyFacility getFacility() { return mFacility; }

	public void setFacility(PrettyFacility facility) {
		// Choosing a new target clears the entered and queued flags until enterFacility or
		// setInQueue sets them again.
		mFacility = facility;
		mEntered = false;
		mInQueue = false;
	}

	public boolean isInQueue() { return mInQueue; }

	public void setInQueue(boolean q) { mInQueue = q; }

	public boolean isTimedOut() { return mTimedOut; }

	public boolean isWaitingForService() {
		// A user that only reserved a slot and has not entered is not counted by
		// PrettyFacility.hasWaitingUser.
		return mEntered && (mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
				|| mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY);
	}

	public boolean isWaitingForNextFacility() {
		return mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY
				|| mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY;
	}

	public void setFacilityCycle(Vector<Integer> cycle) {
		mCycle = cycle;
		mCycleIndex = 0;
	}

	/**
	 * Returns 0 once the cycle is used up or empty. With cycle [3, 5], the index reaches 2 after
	 * two finished services, so this returns 0.
	 */
	public int getNextFacilityDNAID() { return mCycleIndex < mCycle.size() ? mCycle.elementAt(mCycleIndex) : 0; }

	public void replaceNextFacilityDNAID(int dnaId) {
		// Past the end of the cycle this does nothing.
		if (mCycleIndex < mCycle.size())
			mCycle.set(mCycleIndex, dnaId);
	}

	public void enterFacility(PrettyFacility pFacility, float stageTime) {
		mFacility = pFacility;
		mEntered = true;
		mInQueue = false;
		pFacility.facilityUserEntered(this);
		mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE;
		// Entering restarts the patience clock, so time spent walking or queued does not count
		// toward the service wait.
		mStateTimer = stageTime;
	}

	public boolean startWaitingForNextFacility(float stageTime) {
		mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY;
		mStateTimer = stageTime;
		return true;
	}

	public boolean startWaitingForNextFacilityHurry(float stageTime) {
		mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY;
		mStateTimer = stageTime;
		hurry();
		return true;
	}

	public void startWaitingForServiceHurry(float stageTime) {
		mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY;
		mStateTimer = stageTime;
		hurry();
	}

	protected void hurry() {
		// A hurry at either waiting stage clears mPerfect, and nothing in this class sets it back.
		mPerfect = false;
		displayBubble(HURRY_BUBBLE, GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
	}

	public void startServiceAtFacility(PrettyFacility pFacility) {
		// No timestamp is taken here, and update ignores the using state, so patience does not run
		// during service.
		mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_USING_SERVICE;
		hideBubble();
	}

	public void finishedServiceAtFacility(PrettyFacility pFacility) {
		// mStateTimer is not restamped here. Unless startWaitingForNextFacility is called, the
		// next wait is measured from the time of enterFacility.
		mCycleIndex++;
		mFacilityUserState = FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY;
	}

	public void finishedAllService() {
		showEffect();
		mFinishedAllServiceSignal.dispatchWithSender(this);
	}

	public void update(float stageTime) {
		// A facility's patience bonus lengthens both the normal limit and the hurry limit. With no
		// facility assigned, the bonus is 0.
		float bonus = mFacility != null ? mFacility.getPatientTimeIncreased() : 0;
		switch (mFacilityUserState) {
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY:
		case FACILITY_USER_WAIT_FOR_SERVICE:
			// Example: patience 20, bonus 5 and a timer stamped at 100 make the hurry start at
			// stage time 125. With hurry time 10, the timeout then comes at 140.
			if (stageTime - mStateTimer >= mMaxWaitTime + bonus) {
				if (mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE)
					startWaitingForServiceHurry(stageTime);
				else
					startWaitingForNextFacilityHurry(stageTime);
			}
			break;
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY:
		case FACILITY_USER_WAIT_FOR_SERVICE_HURRY:
			if (stageTime - mStateTimer >= mMaxHurryTime + bonus)
				timeOut();
			break;
		default:
			break;
		}
	}

	public void timeOut() {
		// mTimedOut stays set, which refuses any later drag through canDrag.
		mTimedOut = true;
		hideBubble();
		mTimeoutSignal.dispatchWithSender(this);
	}

	public void disappear() {
		hideBubble();
		// The sprite is detached before the remove signal fires.
		removeSprite();
		mRemoveSignal.dispatchWithSender(this);
	}

	@Override
	protected void onMoved(CGPoint from, CGPoint to) {
		// Only animated sprites have walk animations to play.
		if (!(mSprite instanceof DCAnimatedSprite))
			return;
		DCAnimatedSprite s = (DCAnimatedSprite) mSprite;
		// Horizontal movement chooses the walk direction, and a purely vertical move keeps the
		// current animation. With no waypoints left the result is null, which stops the animation.
		String anim = mWaypoints.isEmpty() ? null : to.x < from.x ? "WALK LEFT" : to.x > from.x ? "WALK RIGHT" : mWalkAnim;
		// The animation restarts only when it changes or has stopped, so a looping walk is not
		// reset every frame.
		if (anim == null)
			s.stopAnimation();
		else if (!anim.equals(mWalkAnim) || !s.isPlaying())
			s.playAnimation(anim, 0, 8f);
		mWalkAnim = anim;
	}

	public void dragEnable(boolean enable) { mDragEnabled = enable; }

	public boolean canDrag() {
		// A user can be picked up only while dragging is enabled, it has not timed out, it is not
		// walking and it is waiting for its next facility.
		return mDragEnabled && !mTimedOut && !isWalking() && isWaitingForNextFacility();
	}

	public boolean isDragging() { return mDragging; }

	public void dragStart(CGPoint touchOffset) {
		mDragging = true;
		mPosBeforeDrag = mSprite.getPosition();
		mDragOffset = touchOffset;
	}

	public void dragEnd() { mDragging = false; }

	public void restorePositionBeforeDraggingImmediate() {
		if (mPosBeforeDrag != null)
			mSprite.setPosition(mPosBeforeDrag);
		mUpdateZSignal.dispatchWithSender(this);
	}

	protected CGPoint touchInParent(MotionEvent event) {
		CGPoint gl = CCDirector.sharedDirector().convertToGL(event.getX(), event.getY());
		// The touch is converted to GL coordinates and then into the parent's space, so it matches
		// the sprite's position. Without a parent, the GL point is used as is.
		return mSprite.getParent() == null ? gl : mSprite.getParent().convertToNodeSpace(gl.x, gl.y);
	}

	@Override
	public boolean dcTouchesBegan(MotionEvent event) {
		// This fires for every touch on the sprite, even when the drag is refused.
		mTouchBeganSignal.dispatchWithSender(this);
		if (!canDrag())
			return false;
		// The offset is sprite position minus touch point, so the grab point stays under the
		// finger. A sprite at (100,50) touched at (90,40) keeps an offset of (10,10).
		dragStart(CGPoint.ccpSub(mSprite.getPosition(), touchInParent(event)));
		return true;
	}

	@Override
	public boolean dcTouchesMoved(MotionEvent event) {
		if (!mDragging)
			return false;
		// The sprite follows the touch plus the stored offset, and both signals fire on every
		// move.
		mSprite.setPosition(CGPoint.ccpAdd(touchInParent(event), mDragOffset));
		mUpdateZSignal.dispatchWithSender(this);
		mDragMoveSignal.dispatchWithSender(this);
		return true;
	}

	@Override
	public boolean dcTouchesEnded(MotionEvent event) {
		if (!mDragging)
			return false;
		mDragEndSignal.dispatchWithSender(this);
		// A drag-end listener can accept the drop by calling dragEnd. If none did, the sprite
		// snaps back to its position before the drag.
		if (mDragging) {
			restorePositionBeforeDraggingImmediate();
			dragEnd();
		}
		return true;
	}

	public DCAnimatedSprite bubbleSprite() {
		if (mBubbleSprite == null) {
			// Creates a hidden default hurry bubble on first use, so a sprite is always returned.
			initBubbleWithFile(HURRY_BUBBLE);
			hideBubble();
		}
		return mBubbleSprite;
	}

	public void setBubbleWithFile(String file) { initBubbleWithFile(file); }

	public void initBubbleWithFile(String file) {
		// A new file replaces the whole bubble node, so the old node's listeners and actions are
		// released first.
		releaseBubble();
		mBubbleSprite = new DCAnimatedSprite(file, true, true);
		mBubbleSprite.setVisible(false);
		mSprite.addChild(mBubbleSprite, 10);
		reloadBubbleOffset();
	}

	public void setBubbleStyle(GAMEOBJECT_BUBBLESTYLE style) { mBubbleStyle = style; }

	public void setBubbleOffsetInPixel(CGPoint offset) {
		mBubbleOffset = offset;
		reloadBubbleOffset();
	}

	public void reloadBubbleOffset() {
		// The bubble is centred on top of the unit sprite and shifted by mBubbleOffset in pixels.
		if (mBubbleSprite != null)
			mBubbleSprite.setPosition(mSprite.getContentSize().width / 2 + mBubbleOffset.x, mSprite.getContentSize().height + mBubbleOffset.y);
	}

	public void displayBubble(String file, GAMEOBJECT_BUBBLESTYLE style) {
		// A null or empty file leaves the current bubble unchanged.
		if (file == null || file.length() == 0)
			return;
		setBubbleWithFile(file);
		setBubbleStyle(style);
		showBubble();
	}

	public void showBubble() {
		if (mBubbleSprite == null)
			return;
		// Stopping actions and resetting the scale first keeps a repeated show from stacking
		// pulses.
		mBubbleSprite.stopAllActions();
		mBubbleSprite.setVisible(true);
		mBubbleSprite.setScale(1f);
		// The loop-scale style pulses between 1.0 and 1.2 once per second until hidden.
		if (mBubbleStyle == GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE)
			mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCScaleTo.action(0.5f, 1.2f), CCScaleTo.action(0.5f, 1f))));
		mBIsShowingBubble = true;
	}

	public void hideBubble() {
		if (mBubbleSprite != null) {
			mBubbleSprite.stopAllActions();
			mBubbleSprite.setVisible(false);
		}
		mBIsShowingBubble = false;
	}

	public void releaseBubble() {
		if (mBubbleSprite != null) {
			mBubbleSprite.animationDidFinishSignal().removeAllListeners();
			mBubbleSprite.stopAllActions();
			mBubbleSprite.removeFromParentAndCleanup(true);
			mBubbleSprite = null;
		}
		mBIsShowingBubble = false;
	}

	public void bubbleAnimationDidFinish(DCAnimatedSprite sprite) {
		mBIsAnimatedBubble = false;
	}

	public void showEffect() {
		if (mEffectSprite != null) {
			// The star appears and fades out over one second.
			mEffectSprite.setVisible(true);
			mEffectSprite.runAction(CCFadeOut.action(1f));
		}
	}

	public void showMoneyItemEffect() {
		// Any coin still animating is removed first, so only one coin effect exists at a time.
		if (moneyItemEffect != null) {
			moneyItemEffect.stopAllActions();
			moneyItemEffect.removeFromParentAndCleanup(true);
		}
		DCSprite coin = new DCSprite("item_money.png");
		coin.setPosition(mSprite.getContentSize().width / 2, mSprite.getContentSize().height);
		mSprite.addChild(coin, 11);
		moneyItemEffect = coin;
		coin.runAction(CCSequence.actions(CCSpawn.actions(CCMoveBy.action(0.8f, CGPoint.make(0, GameUnit.pixelHeightFromUnitHeight(3))), CCFadeOut.action(0.8f)),
				CCCallFuncN.action(this, "removeMoneyItemEffect")));
	}

	public void removeMoneyItemEffect(Object node) {
		((CCNode) node).removeFromParentAndCleanup(true);
		// The field is cleared only if it still points at this coin, since a newer coin may
		// already have replaced it.
		if (moneyItemEffect == node)
			moneyItemEffect = null;
	}
}
