/*
 * Drives a facility user through a fixed chain of facilities, adjusting the base behaviour for
 * dragging, waiting times and the speech bubble. Dragging is gated by shared flags: touches are
 * refused until the user has entered the facility with DNA id 1, and `mRobotDragging` makes
 * `dragStart`/`dragEnd` skip the base implementation. A user who has no facility yet and whose
 * next stop is id 1 gets an extra five-second outdoor wait and a hint bubble. `update` compares
 * elapsed stage time with `mStateTimer` to move waiting states to their hurry variant and then to
 * `timeOut`. `displayBubble` loads the bubble and picks its offset from DNA plists, nudged by
 * screen height.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.utilities.Utilities;

import org.cocos2d.types.CGPoint;

public class FruitPrettyFacilityUser extends PrettyFacilityUser {

	// extra wait before a user without a facility moves on to the first one
	public static final float USER_WAITING_OUTDOOR_TIME = 5f;

	public boolean mRobotDragging;
	public boolean canStartDrag;

	public boolean waitForDrag;

	public FruitPrettyFacilityUser(
	final int pDnaId, CGPoint pPosition) {
		super(pDnaId, pPosition);
		dragEnable(false);

		this.sprite().setTouchPriorityOffset(1 << 20);

		// Speed is scaled by the image width scale; on iPad it is scaled by that factor again and
		// by 1024/480, e.g. base 100 with scale 1 becomes about 213.3.
		walkPPS *= GameUnit.getImageScale().width;

		if (Utilities.isiPad()) {
			walkPPS = walkPPS * GameUnit.getImageScale().width * 1024f / 480f;
		}
		// Pads the sprite's touch rect using the pixel height of two game units as the last
		// argument.
		sprite().padTouchRectLeft(0, 0, 0, GameUnit.pixelHeightFromUnitHeight(2));

		// Stays false until `enterFacility` sees DNA id 1; nothing in this class resets it.
		canStartDrag = false;
	}

	@Override
	public void enterFacility(PrettyFacility pFacility, float stageTime) {
		// Any facility turns dragging on, but `dcTouchesBegan` still refuses touches until
		// `canStartDrag` is set.
		dragEnable(true);
		if (pFacility.getDnaID() == 1) {
			canStartDrag = true;
		}
		super.enterFacility(pFacility, stageTime);
	}

	@Override
	public boolean startWaitingForNextFacility(float stageTime) {
		boolean res = true;
		int nextFacilityDNAID = this.getNextFacilityDNAID();
		// With no current facility and id 1 next, the timer is set five seconds past now, so
		// `update` reaches hurry later: stageTime 10 and mMaxWaitTime 20 give hurry at stage time
		// 35.
		if (nextFacilityDNAID == 1 && this.getFacility() == null) {
			this.setStateTimer(USER_WAITING_OUTDOOR_TIME + stageTime);
			this.setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY);
			NSDictionary theMainDnaDict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
			// Reads a key path such as "DNADict/1/userBubbleHint" from FacilityDNA.plist;
			// `displayBubble` ignores a null or empty result.
			String mfile = (String) theMainDnaDict.getData(String.format("DNADict/%d/userBubbleHint", nextFacilityDNAID));
			this.displayBubble(mfile, GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
		} else {
			// Every other case keeps the base decision and returns its result.
			res = super.startWaitingForNextFacility(stageTime);
		}		
		return res;
	}
	
	@Override
	public boolean startWaitingForNextFacilityHurry(float stageTime) {
		boolean res = super.startWaitingForNextFacilityHurry(stageTime);
		this.getNextFacilityDNAID();
		return res;
	}
	
	@Override
	public int getNextFacilityDNAID() {
		return super.getNextFacilityDNAID();
	}
	
	@Override
	public void startServiceAtFacility(PrettyFacility pFacility) {
		if (pFacility.getDnaID() == 2 && pFacility.getFacilityUserQueueArray().size() >= 5) {
		}
		super.startServiceAtFacility(pFacility);
	}

	@Override
	public void finishedServiceAtFacility(PrettyFacility pFacility) {
		
		super.finishedServiceAtFacility(pFacility);
	}

	/**
	 * While `mRobotDragging` is set, `dragStart` and `dragEnd` below do nothing.
	 */
	protected void robotDragStart() {
		mRobotDragging = true;
	}

	protected void robotDragEnd() {
		mRobotDragging = false;
	}

	public void dragStart(CGPoint touchOffset) {
		if (!mRobotDragging) {
			super.dragStart(touchOffset);
		}
	}

	public void dragEnd() {
		if (!mRobotDragging) {
			super.dragEnd();
		}
	}

	/**
	 * After the base timeout, both sprite and bubble stop taking touches; this needs
	 * `bubbleSprite()` to be non-null.
	 */
	public void timeOut() {
		super.timeOut();
		this.sprite().setUserInteractionEnabled(false);
		bubbleSprite().setUserInteractionEnabled(false);
	}

	@Override
	public void initBubbleWithFile(String filename) {
		// The old bubble is released first, so the sprite holds only the new one as its bubble
		// child.
		releaseBubble();

		mBubbleSprite = new DCAnimatedSprite(filename, true, true);
		
		// The listener is found by reflection on the runtime class's public
		// `bubbleAnimationDidFinish(DCAnimatedSprite)`; if lookup fails, the error is printed and
		// the bubble is still built without that listener.
		Class<?>[] args = new Class[1];	
        args[0] = DCAnimatedSprite.class;
	    try {
		    mBubbleSprite.animationDidFinishSignal().addListener(this, this.getClass().getMethod("bubbleAnimationDidFinish",args));
	    } catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		    } catch (NoSuchMethodException e) 
		    {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		    } catch (IllegalArgumentException e) {
				System.out.println("IllegalArgumentException");
				e.printStackTrace();
		    }

		mBubbleSprite.addDelegate(this);

		// A fresh bubble counts as neither animated nor showing until `showBubble` runs.
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;

		// The bubble is attached only when there is a main sprite; the offset is recomputed either
		// way.
		if (sprite() != null) {
			mSprite.addChild(mBubbleSprite);
		}

		reloadBubbleOffset();
	}

	@Override
	public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE bubbleStyle) {
		// `matches("")` is true only for the empty string, so a null or empty file shows nothing.
		if (bubbleFile != null && !bubbleFile.matches("")) {
			setBubbleWithFile(bubbleFile);
			setBubbleStyle(bubbleStyle);
			// The per-DNA "offsets/unitBubbleX/Y" entries win; otherwise the global
			// "Bubbles/unitOffsetX/Y" entries are used; if neither exists, the offset is left
			// unchanged.
			NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist")
					.getData("DNADict/" + Integer.toString(mDnaID));
			NSDictionary mainDnaDict = PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
			int intDisplayY = Math.round(NSObject.sharedActivity.getWindowManager().getDefaultDisplay().getHeight());
			// shift the bubble down on tall screens and up on short ones
			float floatBubbleOffsetAdjust = 0;
			// Height above 750 px gives -1, below 300 px gives +1, otherwise 0; this is added to
			// the Y unit offset only.
			if (intDisplayY > 750) {
				floatBubbleOffsetAdjust = -1f;
			} else {
				if (intDisplayY < 300) {
					floatBubbleOffsetAdjust = 1f;
				} else {
					floatBubbleOffsetAdjust = 0f;
				}
			}
			Log.i("Sam Lee display bubble - display X: ", String.valueOf(NSObject.sharedActivity.getWindowManager().getDefaultDisplay().getWidth()));
			Log.i("Sam Lee display bubble - display Y: ", String.valueOf(NSObject.sharedActivity.getWindowManager().getDefaultDisplay().getHeight()));
			if (dnaDict.getData("offsets/unitBubbleX") != null && dnaDict.getData("offsets/unitBubbleY") != null){
				float floatBubbleOffsetX = ((NSNumber)dnaDict.getData("offsets/unitBubbleX")).floatValue();
				float floatBubbleOffsetY = ((NSNumber)dnaDict.getData("offsets/unitBubbleY")).floatValue();
				floatBubbleOffsetY = floatBubbleOffsetY + floatBubbleOffsetAdjust;
				// Units are multiplied by 10 before the SD-scale conversion, e.g. Y = 3 on an 800
				// px display gives (3 - 1) * 10 = 20 SD units.
				setBubbleOffsetInPixel((CGPoint.make(GameUnit.pixelWidthFromSDScale(floatBubbleOffsetX * 10f),
						GameUnit.pixelHeightFromSDScale(floatBubbleOffsetY * 10f))));
			} else if (mainDnaDict.getData("Bubbles/unitOffsetX") != null && mainDnaDict.getData("Bubbles/unitOffsetY") != null) {
				float floatBubbleOffsetX = ((NSNumber)mainDnaDict.getData("Bubbles/unitOffsetX")).floatValue();
				float floatBubbleOffsetY = ((NSNumber)mainDnaDict.getData("Bubbles/unitOffsetY")).floatValue();
				floatBubbleOffsetY = floatBubbleOffsetY + floatBubbleOffsetAdjust;
				setBubbleOffsetInPixel((CGPoint.make(GameUnit.pixelWidthFromSDScale(floatBubbleOffsetX * 10f),
						GameUnit.pixelHeightFromSDScale(floatBubbleOffsetY * 10f))));
				Log.i("Sam Lee bubble x: ", String.valueOf(GameUnit.pixelWidthFromSDScale(floatBubbleOffsetX * 10f)));
				Log.i("Sam Lee bubble y: ", String.valueOf(GameUnit.pixelHeightFromSDScale(floatBubbleOffsetY * 10f)));
			}
			// Runs even when no offset entry was found.
			showBubble();
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		// Stops any running actions on the money effect before dropping the reference.
		if(moneyItemEffect!=null)
		{
			moneyItemEffect.stopAllActions();
			moneyItemEffect = null;
		}
		
		super.finalize();
	}
	
	@Override
	public boolean canDrag() {
		// Dragging is refused whenever the next facility is DNA id 2; otherwise the base rule
		// applies.
		return getNextFacilityDNAID() == 2 ? false : super.canDrag();
	}
	
	@Override
	public void showEffect()
	{
		// The effect sprite is hidden rather than shown.
		mEffectSprite.setVisible(false);
	}

	@Override
	public boolean dcTouchesBegan(MotionEvent event) {
		// Returning false reports the touch as unhandled until `canStartDrag` is set.
		if (canStartDrag) {
			return super.dcTouchesBegan(event);
		}
		return false;
	}
	
	public void update(float stageTime) {
		// Stays true for the four waiting states and is cleared only by the default branch.
		waitForDrag = true;
		switch (mFacilityUserState) {
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY:
			// The limit is the wait time plus the facility's patience increase, or just the wait
			// time when there is no facility.
			if (stageTime - mStateTimer >= mMaxWaitTime + (mFacility != null ? mFacility.getPatientTimeIncreased() : 0)) {
				startWaitingForNextFacilityHurry(stageTime);
			}
			break;
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY:
			// Hurry states add a further 7 seconds when in a facility, e.g. mMaxHurryTime 10 and
			// increase 2 time out after 19 seconds.
			if (stageTime - mStateTimer >= mMaxHurryTime + (mFacility != null ? mFacility.getPatientTimeIncreased() + 7f : 0)) {
				timeOut();
			}
			break;
		case FACILITY_USER_WAIT_FOR_SERVICE:
			if (stageTime - mStateTimer >= mMaxWaitTime + (mFacility != null ? mFacility.getPatientTimeIncreased() : 0)) {
				startWaitingForServiceHurry(stageTime);
			}
			break;
		case FACILITY_USER_WAIT_FOR_SERVICE_HURRY:
			if (stageTime - mStateTimer >= mMaxHurryTime + (mFacility != null ? mFacility.getPatientTimeIncreased() + 7f : 0)) {
				timeOut();
			}
			break;
		default:
			waitForDrag = false;
			break;
		}
	}
}
