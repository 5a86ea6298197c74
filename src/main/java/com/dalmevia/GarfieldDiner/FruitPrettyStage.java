/*
 * Runs one playable stage on top of PrettyStage. updateUserInfo advances stageTime each frame,
 * moves stage objects and calls updateGenerators. The generators create facility users, who walk
 * from facility to facility by DNA id and then leave through facilityUserExit. Staff are routed on
 * their own path map (mStaffMap), while customers use the inherited map. Several pieces of state
 * are shared between methods: the waitingUser counter on the DNA 9 facility, mIsEntryBlocked,
 * selectedObject (between the purchase views and purchaseOKCallBack) and isPlayingAnimation, which
 * freezes the frame update while a banner or card animation is showing. Day-end and level-up
 * totals are written into the system and current profiles.
 */
package com.dalmevia.GarfieldDiner;

import android.os.Looper;
import android.util.Log;

import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyFacilityUserGenerator;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyObject;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;
import com.velvovan.prettytemplate.STAFF_STATE;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import muneris.android.core.Muneris;
import muneris.android.social.Social;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * Most methods here override a PrettyStage hook and call super before or after their own work.
 * Several public methods are also looked up by name through reflection or signals, so their names
 * and parameter types must not change.
 */
public class FruitPrettyStage extends PrettyStage{
	/**
	 * Loaded from "Staff_map.map" in loadMap and read only by summonStaffToFacility and
	 * drawMapPath; it stays null until loadMap runs.
	 */
	protected PathMap mStaffMap;
	/**
	 * Every user returned by addFacilityUser is appended here, and facilityUserOnRemove takes it
	 * out again. initArrays creates the list and cleanArrays nulls it, so addFacilityUser needs
	 * initArrays to have run first.
	 */
	protected Vector<PrettyFacilityUser> mWaitingOutdoorArray;
	
	/**
	 * The stageTime at which the door last started an opening move. The door only starts closing
	 * once stageTime is more than 1.0 * mGameSpeed past this value.
	 */
	protected float lastDoorOpenTime = 0.0f;
	/**
	 * These strings are the keys stored in the current profile. stageEnd accumulates the first
	 * two, and purchaseOKCallBack increments the third. Renaming a key would lose the totals
	 * already saved under it.
	 */
	public static final String TotalCustomersKey = "TotalCustomersServedKey";
	public static final String TotalMoneyKey = "TotalMoneyKey";
	public static final String TotalPurchaseEquipmentKey = "TotalPurchaseEquimentKey";

	public static final String VIP_SHOWN_KEY = "VIPShownKey";
	/**
	 * A system-profile flag: while it is absent, stagePrepare grants the one-time gift items and
	 * then sets it to true.
	 */
	public static final String V1_1_2_UPDATE_GIFT_KEY = "V1_1_2_UPDATE_GIFT_KEY";
	public static final String GET_V1_4_0_RED_POCKET = "v1.4.0_chineseNewYearRedPocketKey";
    /**
     * Set to true when the MusicPlayer facility is clicked during play, and cleared again in
     * stagePrepare.
     */
    protected boolean UsedMusicPlayer;
    
    /**
     * Replaced every time showGameUpdateStageView runs, and any earlier view is removed first.
     */
    protected FruitCCGameUpdateMsgView mGameUpdateMsgView;

	/**
	 * Other methods cast topMenuBar to FruitCCStageMenuBar, so it must be built here. The z order
	 * 1<<30 (1073741824) keeps the bar above the labels and banners, which are added at around
	 * 10000000.
	 */
	public void initMenuBar(){
		topMenuBar = new FruitCCStageMenuBar();
		topMenuBar.setPosition(0.0f, 0.0f);
		((FruitCCStageMenuBar) topMenuBar).setStageViewController(stageViewController);
		DCGraphicEngine.sharedManager().layer().addChild(topMenuBar, 1<<30);
	}
	/**
	 * Calls super first and then drops the outdoor list. The list stays null until initArrays runs
	 * again.
	 */
	public void cleanArrays(){
		super.cleanArrays();
		if(mWaitingOutdoorArray != null){
			mWaitingOutdoorArray.clear();
			mWaitingOutdoorArray = null;
		}		
	}
	public void initArrays(){
		super.initArrays();
		mWaitingOutdoorArray = new Vector<PrettyFacilityUser>();
	}

	protected float backgroundCarSwanpTimer = 0.0f;
	public final static int BG_CAR_BASE_TIME = 2;
	public final static int BG_CAR_OFFSET_TIME = 5;
	/**
	 * Spawns a passing figure. A facility user of random DNA id 1 to 10 is built by reflection at
	 * unit (47,0) and gets the same signal listeners as a normal user. It then walks to unit
	 * (-2,0) and disappears on arrival. It is added to mStageObjectArray directly, not through
	 * addFacilityUser, so it gets no facility cycle and is not put in mWaitingOutdoorArray.
	 */
	protected void showBackgroundCar(){
		Random rand = new Random();
		Class[] params = new Class[2];
		params[0] = int.class;
		params[1] = CGPoint.class;
		
		PrettyFacilityUser facilityUser = null;
			try {
				// GameSetting.getClassByName lets a configured subclass replace
				// PrettyFacilityUser, but whichever class is used must have a public (int,
				// CGPoint) constructor.
				Class tmpClass = GameSetting.getClassByName("PrettyFacilityUser", "com.velvovan.prettytemplate.PrettyFacilityUser");
				Constructor ctr = tmpClass.getConstructor(params);
				// nextInt(10) gives 0 to 9, so the DNA id ranges from 1 to 10.
				facilityUser = (PrettyFacilityUser) ctr.newInstance(rand.nextInt(10)+1, CGPoint.make(47, 0));
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}

		try {
			Class[] param = new Class[1];
			param[0] = GameObject.class;				
			// Listeners are bound by method name through getMethod on this.getClass(). Each
			// callback must therefore stay public with exactly the parameter type placed in param,
			// or a NoSuchMethodException is raised at run time.
			facilityUser.updateZSignal().addListener(this, this.getClass().getMethod("updateObjectZ", param));
			// Dispatching once right away sets the user's z order from its starting position
			// before the first frame is drawn.
			facilityUser.updateZSignal().dispatchWithSender(facilityUser);

			
			// The param array is reused: each group of getMethod lookups below searches for
			// one-argument methods of the type currently stored in param[0].
			param[0] = PrettyFacilityUser.class;	
			facilityUser.touchBeganSignal().addListener(this, this.getClass().getMethod("facilityUserOnClick", param));
			facilityUser.dragMoveSignal().addListener(this, this.getClass().getMethod("facilityUserOnDrag", param));
			facilityUser.dragEndSignal().addListener(this, this.getClass().getMethod("facilityUserOnDragEnd", param));
			facilityUser.removeSignal().addListener(this, this.getClass().getMethod("facilityUserOnRemove", param));
			facilityUser.timeoutSignal().addListener(this, this.getClass().getMethod("facilityUserOnTimeout", param));
			facilityUser.finishedAllServiceSignal().addListener(this, this.getClass().getMethod("facilityUserOnFinishedAllService", param));
			
			param[0] = PrettyObject.class;	
			facilityUser.spriteChangeSignal().addListener(this, this.getClass().getMethod("onSpriteChange", param));
			mStageObjectArray.add(facilityUser);
			displayStageObject(facilityUser);			
			// Only one straight waypoint is added, with no pathfinding, so the figure walks
			// directly along y = 0.
			facilityUser.addWaypoint(GameUnit.pixelFromUnit(CGPoint.make(-2, 0)));
			// The listener here is the user itself, so the user runs its own disappear() when it
			// reaches the waypoint.
			facilityUser.reachDestSignal().addListener(facilityUser, facilityUser.getClass().getMethod("disappear"));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * The staff map always comes from the fixed file, whatever pMap is. It is loaded before super
	 * loads the customer map from pMap.
	 */
	public void loadMap(String pMap){
		if(mStaffMap != null){
			mStaffMap = null;
		}
		mStaffMap = new PathMap("Staff_map.map");
		super.loadMap(pMap);
	}
	/**
	 * Draws a red label with the path-type description on every cell of the staff map at z
	 * 10000000, then lets super draw its own overlay.
	 */
	public void drawMapPath(){
		if(mStaffMap != null){
			for(int y =0; y< mStaffMap.getHeight(); y++){
				for(int x =0; x < mStaffMap.getWidth(); x++){
					// pathTypeDesc turns the numeric path type at cell (x, y) into the text shown
					// on that cell.
					CCLabel pLabel = CCLabel.makeLabel(mStaffMap.pathTypeDesc(mStaffMap.getPathTypeAtPoint(x, y)), "arial", 16.0f);
					pLabel.setPosition(GameUnit.pixelFromUnit(CGPoint.make(x, y)));
	
					pLabel.setColor(ccColor3B.ccRED);
					DCGraphicEngine.sharedManager().layer().addChild(pLabel, 10000000);
				}
			}
		}
		super.drawMapPath();
	}
	/**
	 * A user whose next facility has DNA id 2 has its bubble hidden. The user then joins the queue
	 * of whatever findAvailableFacilityByDNAID returns for that DNA id.
	 */
	public void facilityUserWalkToNextFacilityQueue(PrettyFacilityUser facilityUser){
		if(facilityUser.getNextFacilityDNAID() == 2){
			facilityUser.hideBubble();
		}
		facilityUserWalkToFacilityQueue(facilityUser, findAvailableFacilityByDNAID(facilityUser.getNextFacilityDNAID()));

	}
	public void facilityUserWalkToNextFacility(PrettyFacilityUser facilityUser){
		if(facilityUser.getNextFacilityDNAID() == 2){
			facilityUser.hideBubble();
		}
		// The waiting counter on the DNA 9 facility goes down here (for a user leaving it) and in facilityUserExit, and is
		// reset to 0 in stagePrepare. updateGenerators turns new users away once it reaches 2. The
		// cast requires that facility to exist and to be a FruitPrettyFacility.
		if(facilityUser.getNextFacilityDNAID() == 1 && facilityUser.getFacility() != null){
			((FruitPrettyFacility)findFacilityByDNAID(9)).waitingUser--;
		}
		// The target is the first facility that findAvailableFacilityByDNAID reports for the
		// user's next DNA id.
		facilityUserWalkToFacility(facilityUser, findAvailableFacilityByDNAID(facilityUser.getNextFacilityDNAID()));
	}
	/**
	 * Once super has started the walk, the user's bubble is hidden and released. The null check
	 * only guards the user, because super has already been given both arguments.
	 */
	@Override
	public void facilityUserWalkToFacility(PrettyFacilityUser facilityUser, PrettyFacility facility) {
		super.facilityUserWalkToFacility(facilityUser, facility);
		if(facilityUser != null){
			facilityUser.hideBubble();
			facilityUser.releaseBubble();
		}
	}
	/**
	 * Same as the override above, but for the walk into a facility's queue.
	 */
	@Override
	public void facilityUserWalkToFacilityQueue(PrettyFacilityUser facilityUser, PrettyFacility facility) {
		super.facilityUserWalkToFacilityQueue(facilityUser, facility);
		if(facilityUser != null){
			facilityUser.hideBubble();
			facilityUser.releaseBubble();
		}
	}
	/**
	 * Converts both pixel positions to unit cells, finds a path on mStaffMap, and gives the staff
	 * the waypoints and the target facility. It needs loadMap to have run first. If start and
	 * destination are the same cell (for example both (5,3)), nothing will move and so no
	 * reachDest signal will fire. That is why staffReachedDestination is called directly in that
	 * case.
	 */
	public void summonStaffToFacility(PrettyStaff staff, PrettyFacility facility){
		CGPoint destUnit = GameUnit.unitFromPixel(facility.getStaffPos());
		CGPoint startUnit = GameUnit.unitFromPixel(staff.sprite().getPosition());		
		Vector<Waypoint> waypointUnitList = PathFindingManager.sharedManager().findPathForMap(mStaffMap, startUnit, destUnit);
		staff.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
		staff.gotoFacility(facility);

		if(destUnit.x == startUnit.x && destUnit.y == startUnit.y){
			staffReachedDestination(staff);
		}else{
			Class[] param = new Class[1];
			param[0] = PrettyStaff.class;
			try {
				// The callback is found by name, so staffReachedDestination(PrettyStaff) must
				// exist as a public method on the runtime class.
				staff.reachDestSignal().addListener(this, this.getClass().getMethod("staffReachedDestination", param));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a user out of the stage. First the user is detached from its facility: the DNA 9
	 * waiting counter is decremented, the facility is told the user left, and the facility's queue
	 * shifts if it is queueable. After that any drag is cancelled, and the user is routed on the
	 * customer map to unit (47,7) and then straight on to (49,7). setFacility(null) comes last
	 * because the calls before it still read getFacility().
	 */
	public void facilityUserExit(PrettyFacilityUser facilityUser){
		if(facilityUser.getFacility() != null){
			if(facilityUser.getFacility().getDnaID() == 9){
				((FruitPrettyFacility)findFacilityByDNAID(9)).waitingUser--;
			}
			// facilityUserLeft runs before facilityQueueShiftNext so that the slot is free when
			// the next queued user moves up.
			facilityUser.getFacility().facilityUserLeft(facilityUser);

			if(facilityUser.getFacility().getFacilityUserQueueAble() == true){
				facilityQueueShiftNext(facilityUser.getFacility());
			}
			facilityUser.setFacility(null);
		}

		
		// A dragged user is put back where the drag started, so the path below begins from the
		// user's real cell and not from the finger position.
		if(facilityUser.isDragging()){
			facilityUser.restorePositionBeforeDraggingImmediate();
			facilityUser.dragEnd();
		}

		Vector<Waypoint> waypointUnitList = PathFindingManager.sharedManager().findPathForMap(map, GameUnit.unitFromPixel(facilityUser.sprite().getPosition()), CGPoint.make(47.0f, 7.0f));
		facilityUser.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));	
		// This extra waypoint lies two units further along x, beyond the pathfinding target, and
		// is reached without pathfinding.
		facilityUser.addWaypoint(GameUnit.pixelFromUnit(CGPoint.make(49.0f, 7.0f)));
	
		// The offset of -3 changes the priority of this sprite's touches while the user walks out.
		facilityUser.sprite().setTouchPriorityOffset(-3);
		
		try {
			// disappear() runs on the user itself once the last waypoint is reached.
			facilityUser.reachDestSignal().addListener(facilityUser, facilityUser.getClass().getMethod("disappear"));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}		
	}
	
	
	
	
	////////////Callback ////////////////
	public void facilityUserOnFinishedAllService(PrettyFacilityUser facilityUser){//Callback
		// factor is fixed at 1.0, so money and score depend only on the user's own factors.
		float factor = 1.0f;
		
        if (facilityUser.getPerfect()) {
            this.todayPerfectFacilityUser++;
        } else {
            this.todayNormalFacilityUser++;
        }
        
        // This holds for every user served after the fifth on level 1, so the action is reported
        // again for each one.
        if (mLevel == 1 && this.todayPerfectFacilityUser + this.todayNormalFacilityUser >= 5) {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_SERVE_5_PPL");

            RootActivity.actionComplete("TJ_SERVE_5_PPL");
        }
        
		addMoney(Math.round(facilityUser.getProfit()*factor*facilityUser.getMoneyFactor()));
		this.todayMoney += Math.round(facilityUser.getProfit()*factor*facilityUser.getMoneyFactor());
		addScore(facilityUser.getScore()*factor*facilityUser.getScoreFactor());
		this.todayScore += facilityUser.getScore()*factor*facilityUser.getScoreFactor();
		// setExp receives the rounded sum. For example, mExp 10 plus a finished exp of 2.6 gives
		// 12.6, which is stored as 13.
		setExp(Math.round(mExp+facilityUser.getFinishedExp()));
        
        this.todayExp += Math.round(facilityUser.getFinishedExp());
		if( getIsQuestSystemActived() == true){
			mQuestController.updateCurrentQuests();
		}
		if(facilityUser.getFacility() != null){
			// The reward label shows the raw profit and score, without the money and score factors
			// applied above.
			facilityUser.getFacility().showRewardLabel(facilityUser.getProfit(), 
					facilityUser.getScore(), facilityUser.getFinishedExp());
		}
	}
	
	/**
	 * Adds nothing; the timeout is handled entirely by super.
	 */
	public void facilityUserOnTimeout(PrettyFacilityUser facilityUser){//Callback		
		super.facilityUserOnTimeout(facilityUser);
	}
	
	/**
	 * Only reacts while the stage is in STAGE_PREPARE. An obstacle that is showing a facility
	 * upgrade opens the purchase view, priced with the level-1 data of the facility DNA it would
	 * turn into. selectedObject is set so that purchaseOKCallBack knows which object to buy.
	 * Obstacles in any other state are ignored.
	 */
	public void obstacleOnClick(PrettyObstacle obstacle){//Callback
		if(stageState == STAGE_STATE.STAGE_PREPARE && obstacle != null){
			switch(obstacle.getObstacleState()){
				case OBSTACLE_SHOWING_FACILITY_UPGRADE:
				{
					selectedObject = obstacle;
					// The DNA entry is looked up as "DNADict/<id>", and its level-1 fields are
					// read from nested keys such as "level/1/upgrade/money".
					NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", obstacle.getUpgradeToFacilityDNAID()));

					
					// Any open purchase view is removed first, so only one is ever shown.
					if(purchaseView != null){
						purchaseView.removeView();
					}
					purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
					
					purchaseView.setStageViewController(stageViewController);
					purchaseView.withDimBackGroundShown(true);
						purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_purchase), 
								(String)dnaDict.getData("level/1/upgradePic"), 
								String.format("%s Lv1", dnaDict.getData("name")), 
								(String)dnaDict.getData("level/1/upgrade/desc"), 
								dnaDict.getNSNumber("level/1/upgrade/money").intValue(), 
								dnaDict.getNSNumber("level/1/upgrade/gamePoint").intValue());
					purchaseView.showView();
					break;
				}
				default:{
					
				}
			}
		}
	}
////////////Callback End /////////////	

	
	public void updateGenerators(){
		PrettyFacilityUser facilityUser = null;
			PrettyFacility facility = null;
			for(PrettyFacilityUserGenerator generator:mFacilityUserGeneratorArray){
				if((stageState == STAGE_STATE.STAGE_ENDING&& generator.getIgnoreDayEnd() == false)
						|| generator.canGenerateFacilityUser(stageTime, mScore, mFacilityUserArray.size(), mIsEntryBlocked) == false){
					continue;
				}
				int facilityUserDNAID;
				if(mIsVIPDay){
					facilityUserDNAID = generator.generateVIPFacilityUser(stageTime);
					
				}else{
					facilityUserDNAID = generator.generateFacilityUser(stageTime);
				}
				
				// Prints the generator's spawn timer and the chosen DNA id on every generation.
				System.out.println(String.format("facility User Generator spawnTimer = %f User: %d",generator.getSpawnTimer(), facilityUserDNAID));
				
				if(generator.getEnterFacilityID() == 0 && generator.getEnterFacilityDNAID() == 0){
					facilityUser = addFacilityUser(facilityUserDNAID, generator.getEnterCoordinate());
					if(facilityUser == null){
						System.out.println(String.format("[Generate Facility User Error] FacilityUserDNAID = %d", facilityUserDNAID));
						// A failed creation returns from the whole method, so any later generators
						// are not processed this frame.
						return;
					}
					facilityUser.sprite().setPosition(GameUnit.pixelFromUnit(generator.getEnterCoordinate()));							
					// When two or more users are already counted on the DNA 9 facility, the new
					// user leaves at once and the generator's timer is reset to stageTime + 10.
					// For example, at stageTime 40 the new value is 50. The cast needs that
					// facility to exist and to be a FruitPrettyFacility.
					if(((FruitPrettyFacility)findFacilityByDNAID(9)).waitingUser >= 2){
						facilityUserExit(facilityUser);
						generator.resetSpawnTimer(stageTime+10);
					}
					else{
					facilityUserPrepareForNextFacility(facilityUser);}
					
				}else{
					if(generator.getEnterFacilityID() > 0){
						facility = findFacilityByID(generator.getEnterFacilityID());
					}else if(generator.getEnterFacilityDNAID() > 0){
						facility = findFacilityByDNAID(generator.getEnterFacilityDNAID());
					}
				
					// A direct-entry user is only created while the facility holds fewer users
					// than its getMaxUserCount.
					if(facility != null && facility.getMaxUserCount() > facility.getFacilityUserArray().size()){
						facilityUser = addFacilityUser(facilityUserDNAID, CGPoint.make(0, 0));
						if(facilityUser == null){
							System.out.println(String.format("[Generate Facility User Error] FacilityUserDNAID = %d", facilityUserDNAID));
							return;
						}
						facilityUserEnterFacility(facilityUser, facility);
					}
				}
				
				// facilityUser is declared outside the loop, so it still refers to the user
				// created most recently by any generator in this call.
				if(isWildCardActive && facilityUser != null){
    				facilityUser.isWildCard = true;
    			}
			}
	}
	
    /**
     * Moves the stage into the prepare phase between days. Music starts first, then any level-up
     * is applied and the stage data saved, and only then is the day reset. If a "prepare" dialogue
     * exists, it is shown with "stagePrepare" as its second argument, and the rest of this call is
     * skipped. That skipped part resets the special facilities, staff and door, and grants the
     * one-time update gift.
     */
    public void stagePrepare(){
    	SoundEngine.sharedManager().playMusicTrack("prepare.mp3");
    	SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
    	SoundEngine.sharedManager().setMusicTrackLoop(true);
        boolean isLevelUp = checkLevelUp();
        if(isLevelUp){
        	stageLevelUp();
            setupStage();
        }
        // The save happens before stageResetDay, so the profile is written with the level-up
        // already applied.
        saveStageGameDataToProfile();
        
        stageResetDay();
        stageState = STAGE_STATE.STAGE_PREPARE;

        showStaffUpgradeBubble();
        if(stageViewController != null){
        	topMenuBar.setPauseEnable(false);
        	      
        	((FruitStageViewController)stageViewController).setPrepareViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_MAP, this, "quitGame"); 
        }

        if(hasDialogue("prepare")){
        	showDialogue("prepare", "stagePrepare");
        }
        else{
        	hideDialogue();
        	for(int i = 0; i < mFacilityArray.size(); i++){
        		PrettyFacility facility = mFacilityArray.elementAt(i);

        		// The MusicPlayer's daily uses are reset to "level/<n>/maxUserCount" from its DNA
        		// entry, or to the facility level when that key is missing. For example, level 2
        		// with no key gives 2 uses. The label with tag 1 shows the count as two digits, so
        		// 3 becomes "03".
        		if(facility.getSpecialFacilityType().equals("MusicPlayer")){
        			NSDictionary dnaDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", facility.getDnaID() )));
        			if(dnaDict.getData(String.format("level/%d/maxUserCount",facility.getLevel())) != null){
        				facility.setMaxUserCount(((NSNumber)dnaDict.getData(String.format("level/%d/maxUserCount", facility.getLevel()))).intValue());
                    }
                    else{
                    	facility.setMaxUserCount(facility.getLevel());
                    }
        			this.mMusicPlayerUsedCount = 0;
        			this.UsedMusicPlayer = false;
    	         	if(facility.sprite().getChildByTag(1) != null){
        	         	CCLabel_iPhone MusicPlayerCount = (CCLabel_iPhone)facility.sprite().getChildByTag(1);
        	        	MusicPlayerCount.setString(String.format("%02d",facility.getMaxUserCount()));
        	        }
        		}

        		// The Blocker gets its uses back the same way. Entry is unblocked and the
        		// open-gate sprite is restored. Its label uses plain "%d" and not the two-digit
        		// format.
        		if(facility.getSpecialFacilityType().equals("Blocker")){
        			NSDictionary dnaDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", facility.getDnaID() )));
        			if(dnaDict.getData(String.format("level/%d/maxUserCount",facility.getLevel())) != null){
        				facility.setMaxUserCount(((NSNumber)dnaDict.getData(String.format("level/%d/maxUserCount", facility.getLevel()))).intValue());
                    }
                    else{
                    	facility.setMaxUserCount(facility.getLevel());
                    }
        			this.mBlockerUsedCount = 0;
        			this.mIsEntryBlocked = false;
        			removeBlockerAction(facility);
         	         if(facility.sprite().getChildByTag(1) != null){
        	         	CCLabel BlockerCount = (CCLabel)facility.sprite().getChildByTag(1);
        	         	BlockerCount.setString(String.format("%d",facility.getMaxUserCount()));
        	         }
        		}		
        		
	        	if(facility.getDnaID() == 9){
    				((FruitPrettyFacility)facility).waitingUser = 0;
    			}
        		}
	 			for(int i = 0; i < mStaffArray.size(); i++){
	 				PrettyStaff staff = mStaffArray.elementAt(i);
	 				if(staff != null){
		 				staff.resetPosition();
	 				}
	 			}
	 			// The obstacle with DNA id 5 goes back to unit (31,5.7), the same origin
	 			// handleUpdateObstacle uses to open and close it.
	 			for(int i = 0; i < mObstacleArray.size(); i++){
	 				PrettyObstacle obstacle = mObstacleArray.elementAt(i);
	 				if(obstacle.getDnaID() == 5){
	 					obstacle.sprite().setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(31, 5.7f)));
	 				}
	 			}	
        	DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
        	// When the gift flag is missing, a background thread shows the update message and sets
        	// the flag. It then adds one each of the wild card, staff boost and spawn boost items,
        	// refreshes the three menu-bar counters and saves all profiles.
        	if ( sysProfile.dict().getData(V1_1_2_UPDATE_GIFT_KEY) == null ){//has not used up
        		
        		new Thread(new Runnable() {
					
					@Override
					public void run() {
						FruitPrettyStage.this.showGameUpdateStageView();
						DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
						sysProfile.dict().setObject(NSNumber.numberWithBoolean(true), V1_1_2_UPDATE_GIFT_KEY);
						PrettyConsumableItemController.sharedManager().addItemCountForKey("WildCardFacilityCountKey", 1);
						PrettyConsumableItemController.sharedManager().addItemCountForKey("StaffBoostCountKey", 1);
						PrettyConsumableItemController.sharedManager().addItemCountForKey("SpawnBoostCountKey", 1);
						((FruitCCStageMenuBar)FruitPrettyStage.this.topMenuBar).mSpawnBoostBtn.updateItemCountLable();
						((FruitCCStageMenuBar)FruitPrettyStage.this.topMenuBar).mStaffBoostBtn.updateItemCountLable();
						((FruitCCStageMenuBar)FruitPrettyStage.this.topMenuBar).mWildCardBtn.updateItemCountLable();
						DCProfileManager.sharedManager().saveAllProfiles();
						
					}
				}).start();        				        		
        	}        			
        }
    }
    
	/**
	 * Cancels the upgrade display on every staff, facility and obstacle. The show methods below
	 * call this first, so only one kind of bubble is visible at a time.
	 */
	public void hideAllUpgradeBubble(){
		for(int i = 0; i < mStaffArray.size(); i++){
			PrettyStaff tStaff = mStaffArray.elementAt(i);
			tStaff.cancelUpgrade();
		}

		for(int i = 0; i < mFacilityArray.size(); i++){
			PrettyFacility tFacility = mFacilityArray.elementAt(i);
			tFacility.cancelFacilityUpgrade();
		}
		
		for (int i = 0; i < mObstacleArray.size(); i++) {
			PrettyObstacle tObstacle = mObstacleArray.elementAt(i);
			tObstacle.cancelFacilityUpgrade();
		}
	}
	
	/**
	 * Shows obstacle upgrades once mLevel reaches each obstacle's prerequisite. Facility upgrades
	 * are shown only when both the money cost and the game-point cost are non-negative, so a
	 * negative cost keeps that facility's bubble hidden.
	 */
	public void showFacilityUpgradeBubble(){
		hideAllUpgradeBubble();
		for(int i = 0; i < mObstacleArray.size(); i++){
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			
			if(obstacle != null){
				if(mLevel >= obstacle.getUpgradeLevelPrerequisite()){
					obstacle.showFacilityUpgrade();
				}
			}
		}
		for(int i = 0; i < mFacilityArray.size(); i++){
			PrettyFacility facility = mFacilityArray.elementAt(i);
			
			if(facility != null){
				if(facility.getUpgradeMoney() >= 0 && facility.getUpgradeGamePoint() >= 0){
					facility.showFacilityUpgrade();
				}
			}
		}
		
	}
	
	/**
	 * Staff are moved back to their start position and get an upgrade bubble only when both of
	 * their costs are non-negative.
	 */
	public void showStaffUpgradeBubble(){
		hideAllUpgradeBubble();
		
		for(int i = 0; i < mStaffArray.size(); i++){
			PrettyStaff staff = mStaffArray.elementAt(i);
			if(staff != null){
				staff.resetPosition();
				if(staff.getUpgradeMoney() >= 0 && staff.getUpgradeGamePoint() >= 0){
					staff.showUpgrade();
				}
			}
		}
	}
	
    /**
     * The animated flag is ignored. When at least one quest is active, only the first one gets a
     * report view; with no active quest nothing happens.
     */
    public void pauseGameWithAnimation(boolean animated){
		if(mQuestController.getActiveQuests().size() > 0){
			QuestItem q = mQuestController.getActiveQuests().elementAt(0);
			showQuestReportView(q);
		}
	}

    /**
     * This overload exists so the method can be bound as a button callback by name with a sender
     * argument; the sender is not used.
     */
    public void quitGame(Object sender){
    	quitGame();
    }
    
    /**
     * The order matters. Consumable events are stopped and their manager released, and signals are
     * removed. The stage is then saved before the view controller leaves for the main menu. The
     * sprite frame cache is cleared last, after the stage's sprites are gone.
     */
    public void quitGame(){
    	PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
		PrettyConsumableItemController.releaseManager();
		
    	removeAllSignal();
		
    	saveStageAllDataToProfile();
    	if(stageViewController != null){
    		stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_MAINMENU_STATE);
    	}
        
    	CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
    }
    
    public PrettyFacility facilityUpgrade(PrettyFacility facility){
        return super.facilityUpgrade(facility);
    }
    
	/**
	 * Returns true when the user has been sent on toward its next facility, and false when no
	 * facility of that DNA id is available or the facility neither admits nor queues the user. If
	 * the target already has someone queued, the user queues too even if a slot is free, which
	 * keeps arrival order. The user's current facility is told it left before any walk starts.
	 */
	public boolean facilityUserTrytoWalkToNextFacility(PrettyFacilityUser facilityUser){
		PrettyFacility facility = findAvailableFacilityByDNAID(facilityUser.getNextFacilityDNAID());

		if(facility != null){
			if(facilityUser.getFacility() != null){
				facilityUser.getFacility().facilityUserLeft(facilityUser);
			}
			
			if(facility.getFacilityUserQueueAble() && facility.getFacilityUserQueueArray().size() > 0){
 				facilityUserWalkToNextFacilityQueue(facilityUser);
			}
			else if(facility.canFacilityUserEnter(facilityUser)){
				facilityUserWalkToNextFacility(facilityUser);
			}
			else if(facility.getFacilityUserQueueAble()){
 				facilityUserWalkToNextFacilityQueue(facilityUser);
			}
			else{
				return false;
			}
		}
		else{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when the facility already has staff or has no sprite. The candidates are
	 * available staff with no facility who can serve this one. The target point is the sprite
	 * position plus the staff offset, except for IDs 11 and 13, where the x offset is subtracted.
	 * For example, a facility at (100,50) with offset (20,10) gives (120,60), or (80,60) for ID
	 * 11. On a tie the earlier staff wins.
	 */
	public PrettyStaff findNearestStaffFromFacility(PrettyFacility facility){
		if(facility == null || facility.getStaff() != null || facility.sprite() == null){
			return null;
		}
		// The starting value of 0 is never compared against, because the first candidate is taken
		// through the result == null test.
		float fNearestDistance = 0;
		PrettyStaff result = null;
		for(PrettyStaff staff: mStaffArray){
			if(staff.isAvailable() && staff.getFacility() == null && staff.canServeFacility(facility))
			{
				float fDistance;
				if (facility.getId() ==11 || facility.getId() == 13) {
					fDistance = CGPoint.ccpDistance(staff.sprite().getPosition(), CGPoint.make(facility.sprite().getPosition().x - facility.getStaffPosOffset().x, facility.sprite().getPosition().y + facility.getStaffPosOffset().y));
				}
				else {
					fDistance = CGPoint.ccpDistance(staff.sprite().getPosition(), CGPoint.make(facility.sprite().getPosition().x + facility.getStaffPosOffset().x, facility.sprite().getPosition().y + facility.getStaffPosOffset().y));
				}
				
				if(result == null || (fDistance < fNearestDistance)){
					result = staff;
					fNearestDistance = fDistance;
				}
			}
		}
		return result;
	}

	public void handleUpdateFacilityUser(PrettyFacilityUser facilityUser){
		super.handleUpdateFacilityUser(facilityUser);
		
		if(mDay == 1){//on the first day, keep the state timer from lagging behind the stage time
			// For example, a state timer of 3.0 at stageTime 5.2 becomes 5.2, while a timer
			// already ahead of stageTime is left unchanged.
			facilityUser.setStateTimer(Math.max(facilityUser.getStateTimer(), stageTime));	
		}
	}
	/**
	 * super is not called. Only staff with DNA id 6 are handled: while available, such a staff is
	 * attached to the DNA id 2 facility every frame, and service is started there whenever users
	 * are present.
	 */
	public void handleUpdateStaff(PrettyStaff staff){
		
		if(staff.getDnaID() == 6){
			if(staff.getStaffState() == STAFF_STATE.STAFF_AVAILABLE){
				PrettyFacility tFacility = findFacilityByDNAID(2);
				if(tFacility != null){
					tFacility.setStaff(staff);
					if(tFacility.getFacilityUserArray().size() > 0){
						facilityTryToStartService(tFacility);
					}
				}
			}
		}
	}	
	/**
	 * Drives the obstacle with DNA id 5. The door opens while any facility user stands within 9
	 * units of (31,5.7) on both axes, which makes a square and not a circle. It starts closing
	 * once no user is near and more than 1.0 * mGameSpeed has passed since the last opening move.
	 * Both obstacle ID 27 and facility ID 40 must exist for anything to move.
	 */
	public void handleUpdateObstacle(PrettyObstacle obstacle) {
		if (obstacle.getDnaID() == 5)// door logic
		{
			boolean shouldDoorOpen = false;
			// The open distance is 80 SD-scale pixels multiplied by the image width scale.
			float doorMove = GameUnit.pixelWidthFromSDScale(80 * GameUnit.getImageScale().width);
			float duration = 0.7f;
			float moveOffset = 0.3f;
			CGPoint doorOrginalPos = GameUnit.pixelFromUnit(CGPoint.ccp(31, 5.7f));
			// When any facility user is near the door.
			for (int i = 0; i < mFacilityUserArray.size(); i++) {
				PrettyFacilityUser facilityUser = mFacilityUserArray
						.elementAt(i);
				if (Math.abs(facilityUser.sprite().getPosition().x
						- doorOrginalPos.x) <= GameUnit.pixelLengthFromUnitLength(9)
						&& Math.abs(facilityUser.sprite().getPosition().y
								- doorOrginalPos.y) <= GameUnit.pixelLengthFromUnitLength(9)) {
					shouldDoorOpen = true;
 
				}

			}
			PrettyObstacle Door = findObstacleByID(27);
			PrettyFacility Blocker = findFacilityByID(40);
			if (Door != null && Blocker != null) {
				if (shouldDoorOpen) {// Open the door
					// Each frame the door also steps 0.3 units directly, but only if that step
					// stays within the open limit.
					if (Door.sprite().getPosition().x
							- GameUnit.pixelLengthFromUnitLength(moveOffset) >= doorOrginalPos.x
							- doorMove) {
						Door.sprite()
								.setPosition(
										CGPoint.ccp(Door.sprite().getPosition().x
												- GameUnit.pixelLengthFromUnitLength(moveOffset),
												Door.sprite().getPosition().y));
					}
					// While the door is short of fully open, the move is restarted every frame.
					// stopAllActions keeps two CCMoveTo actions from competing. The duration is
					// 0.7 / mGameSpeed²; for example, speed 2 gives 0.175 s.
					if (Door.sprite().getPosition().x > doorOrginalPos.x
							- doorMove) {
						Door.sprite().stopAllActions();
						Door.sprite()
								.runAction(
										CCMoveTo.action(
												duration
														/ (float) Math.pow(
																mGameSpeed, 2),
												CGPoint.ccp(doorOrginalPos.x - doorMove,
														Door.sprite()
																.getPosition().y)));
						// The timestamp is refreshed on every frame the door is still opening, so
						// the close delay counts from the last of those frames.
						lastDoorOpenTime = stageTime;
					}
					// Show the blocker's open gate
					Blocker.setSpriteWithFile("dv_gatedisplay.png");
				} else if (!shouldDoorOpen
						&& stageTime - lastDoorOpenTime > 1.0f * mGameSpeed) {// close the door
					// The closing step mirrors the opening step and never pushes the door past its
					// origin.
					if (Door.sprite().getPosition().x
							+ GameUnit.pixelLengthFromUnitLength(moveOffset) <= doorOrginalPos.x) {
						Door.sprite()
								.setPosition(
										CGPoint.ccp(Door.sprite().getPosition().x
												+ GameUnit.pixelLengthFromUnitLength(moveOffset),
												Door.sprite().getPosition().y));
					}
					if (Door.sprite().getPosition().x <= doorOrginalPos.x) {
						Door.sprite().stopAllActions();
						Door.sprite()
								.runAction(
										CCMoveTo.action(
												duration
														/ (float) Math.pow(
																mGameSpeed, 2),
												CGPoint.ccp(doorOrginalPos.x,
														Door.sprite()
																.getPosition().y)));
					}
					// Show the closed gate while entry is blocked
					if(mIsEntryBlocked){
			
						Blocker.setSpriteWithFile("dv_gate.png");
					}
				}
			}
		}
	}
	
    /**
     * The user is taken off the outdoor list before super finishes removing it.
     */
    public void facilityUserOnRemove(PrettyFacilityUser facilityUser){
		mWaitingOutdoorArray.remove(facilityUser);
		super.facilityUserOnRemove(facilityUser);
	}
    
	/**
	 * Newly added users cannot be touched until facilityUserArrivedFacility turns interaction back
	 * on. The facility cycle from generateFacilityCycle2 replaces whatever super assigned.
	 */
	public PrettyFacilityUser addFacilityUser(int pDNAID, CGPoint pPosition){
		PrettyFacilityUser newFacilityUser = super.addFacilityUser(pDNAID, pPosition);
		if(newFacilityUser == null){
			return null;
		}
		mWaitingOutdoorArray.add(newFacilityUser);

		newFacilityUser.sprite().setUserInteractionEnabled(false);
		newFacilityUser.setFacilityCycle(generateFacilityCycle2());
		return newFacilityUser;
	}
	public void facilityUserArrivedFacility(PrettyFacilityUser facilityUser){

    	facilityUser.sprite().setUserInteractionEnabled(true);
    	super.facilityUserArrivedFacility(facilityUser);
	}
    
	/**
	 * Special facilities react to clicks only outside the prepare phase. The MusicPlayer also
	 * needs to be available with uses left; clicking it mutes the music track and marks the player
	 * used. The Blocker plays a click and, while entry is not yet blocked, updates its counter.
	 * Both labels show getMaxUserCount() - 1 before super.facilityOnClick runs. For example, 3
	 * uses left gives "02" on the MusicPlayer and "2" on the Blocker.
	 */
	public void facilityOnClick(PrettyFacility facility){
		if(facility.getSpecialFacilityType().equals("MusicPlayer")&&facility.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE && stageState != STAGE_STATE.STAGE_PREPARE && facility.getMaxUserCount() > 0){
			//Music Play on and sound turn down.
			SoundEngine.sharedManager().playSoundEffect("musicbox.ogg");
			SoundEngine.sharedManager().setVolumeMusicTrack(0.0f);
			this.UsedMusicPlayer = true;
			if(facility.sprite().getChildByTag(1) != null){
				CCLabel_iPhone MusicPlayerCount = (CCLabel_iPhone)facility.sprite().getChildByTag(1);
				MusicPlayerCount.setString(String.format("%02d",facility.getMaxUserCount()-1));
			}
		}
		if(facility.getSpecialFacilityType().equals("Blocker") && stageState != STAGE_STATE.STAGE_PREPARE){
			SoundEngine.sharedManager().playSoundEffect("click.ogg");

			if(this.mIsEntryBlocked ==false){
				if(facility.getMaxUserCount() > 0){
					if(facility.sprite().getChildByTag(1) != null){
						CCLabel blockerCount = (CCLabel)facility.sprite().getChildByTag(1);
						blockerCount.setString(String.format("%d",facility.getMaxUserCount()-1));
					}
				}
			}
		}
		super.facilityOnClick(facility);   
    }
	
	/**
	 * Does nothing while the unlock card background exists. Otherwise it opens the upgrade view;
	 * the title reads, for example, "Name Lv 2 -> Lv 3", and both costs are rounded to whole
	 * numbers.
	 */
	public void showFacilityPurchaseView(PrettyFacility facility){
		// No purchase dialog while the unlock card animation is shown.
		if ( mUnlockCardBG != null ) return;
		
		selectedObject = facility;

		if(purchaseView != null){
			purchaseView.removeView();
		}
		purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
		
		purchaseView.setStageViewController(stageViewController);
		purchaseView.withDimBackGroundShown(true);
		purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_upgrade),
				facility.getUpgradePic(), 
				String.format("%s Lv %d -> Lv %d", facility.getName(), facility.getLevel(), facility.getLevel()+1), 
				facility.getUpgradeDesc(), 
				Math.round(facility.getUpgradeMoney()), 
				Math.round(facility.getUpgradeGamePoint()));
		purchaseView.showView();
	}
	
	/**
	 * Only works while the engine is not paused and the staff is showing its upgrade bubble. Level
	 * 0 means the staff is not hired yet, so the view uses the hire text and a "Lv 1" title. Any
	 * other level gets an upgrade title such as "Lv 1 -> Lv 2".
	 */
	public void staffOnClick(PrettyStaff staff){
		if(!DCGraphicEngine.sharedManager().isPausing()){
			if(staff.getStaffState() == STAFF_STATE.STAFF_SHOWING_UPGRADE){
				
				// No purchase dialog while the unlock card animation is shown.
				if ( mUnlockCardBG != null ) return;
				
				selectedObject = staff;

				if(purchaseView != null){
					purchaseView.removeView();
				}
				purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
				
				purchaseView.setStageViewController(stageViewController);
				purchaseView.withDimBackGroundShown(true);
				if(staff.getLevel() == 0){
					purchaseView.setPurchaseViewTitle(
							GameSetting.getContext().getString(com.bririfen.google.GarfieldsDinerHawii.R.string.purchase_hire),
							staff.getUpgradePic(), 
							String.format("%s Lv %d", staff.getName(),1), 
							staff.getUpgradeDesc(), 
							Math.round(staff.getUpgradeMoney()), 
							Math.round(staff.getUpgradeGamePoint()));
				}else{
					purchaseView.setPurchaseViewTitle(
							GameSetting.getContext().getString(R.string.purchase_upgrade),
							staff.getUpgradePic(), 
							String.format("%s Lv %d -> Lv %d", staff.getName(), staff.getLevel(), staff.getLevel()+1), 
							staff.getUpgradeDesc(), 
							Math.round(staff.getUpgradeMoney()), 
							Math.round(staff.getUpgradeGamePoint()));
				}
				purchaseView.showView();

			}
		}
	}
	
	/**
	 * The day may end only when every facility is FACILITY_AVAILABLE and the DNA id 2 facility's
	 * parent has no child tagged 2856. No facility users may remain, and every hired staff member
	 * must be available. Staff at level 0 or below do not count, since they are not hired.
	 */
	public boolean isStageEndable(){
		//Check facility
		for(int i = 0; i < mFacilityArray.size(); i++){
			PrettyFacility facility = mFacilityArray.elementAt(i);
			if((facility != null && facility.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE)||(facility != null&&facility.getDnaID() == 2&&
					facility.sprite().getParent().getChildByTag(2856)!=null)){
				return false;
			}
		}
		
		if(mFacilityUserArray.size() <= 0){
			//Check staff
			for(int i = 0; i < mStaffArray.size(); i++){
				PrettyStaff staff = mStaffArray.elementAt(i);
				if(staff != null && staff.getLevel() <= 0){
					
				}else if(staff != null && staff.getStaffState() != STAFF_STATE.STAFF_AVAILABLE){
					return false;
				}
			}

			return true;
		}else{
			return false;
		}
		
	}
    
	/**
	 * The change text is "+15" for 15, "-40" for -40 and "0" for zero. Zero still uses the up
	 * style because that test is >= 0.
	 */
	public int addMoney(int pMoney){
		topMenuBar.showChangeMoney(pMoney > 0 ? String.format("+%d",pMoney) : String.format("%d", pMoney), pMoney >= 0 ? CHANGE_STYLE.CHANGE_STYLE_UP : CHANGE_STYLE.CHANGE_STYLE_DOWN);
		return super.addMoney(pMoney);
	}
	
	/**
	 * Changes the money through super without the menu-bar change animation.
	 */
	protected int addMoneyWithoutAnimate(int pMoney){		
		return super.addMoney(pMoney);
	}
	/**
	 * Bonus money is never added on this stage; the call returns 0 and changes nothing.
	 */
	@Override
	public int addBonusMoney(int pMoney) {
		return 0;
	}
	/**
	 * The change text keeps one decimal. For example, 2.25 shows as "+2.3" and 0 as "+0.0";
	 * negative values carry their own minus sign.
	 */
	public float addScore(float pScore){
		topMenuBar.showChangeScore(pScore >= 0 ? String.format("+%.1f",pScore) : String.format("%.1f", pScore), pScore >= 0 ? CHANGE_STYLE.CHANGE_STYLE_UP : CHANGE_STYLE.CHANGE_STYLE_DOWN);
		return super.addScore(pScore);
	}
	/**
	 * As with addBonusMoney, bonus score is dropped and 0 is returned.
	 */
	public float addBonusScore(float pScore) {
		return 0;
	}
	
    /**
     * After super loads the stage resources, two obstacles are stretched vertically to match the
     * background. The scale is chosen so the background covers the screen: on an 800x480 screen
     * with a 480x320 image, 800/480 ≈ 1.667 beats 480/320 = 1.5, so 1.667 is used. That y scale
     * goes to the first obstacle with DNA id 5 and the first with ID 26.
     */
    public void applyChangesToStage(NSDictionary pDict){
    	//Load stage resource
    	super.applyChangesToStage(pDict);
		//Set the scale of door and wall
		
		DCSprite bg = new DCSprite(this.getBGImg());
		float bgScale = Math.max(GameUnit.getDeviceScreenSize().width/bg.getContentSize().width, GameUnit.getDeviceScreenSize().height/bg.getContentSize().height);
		Log.i("Alex Sample", this.mObstacleArray.size()+" obs array size bg scale "+bgScale);
		
		for(int i=0;i<mObstacleArray.size();i++){
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle.getDnaID()==5){
				Log.i("Alex Sample", "Door scale"+obstacle.sprite().getScale()+"Door scale x "+obstacle.sprite().getScaleX()+"Door scale y "+obstacle.sprite().getScaleY());
				obstacle.sprite().setScaleY(bgScale);
				Log.i("Alex Sample", "position "+obstacle.sprite().getPosition()+"scale X"+obstacle.sprite().getScaleX()+"scale Y"+obstacle.sprite().getScaleY());
				break;
			}
		}
		
		for(int i=0;i<mObstacleArray.size();i++){
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle.getId()==26){
				Log.i("Alex Sample", "Wall scale"+obstacle.sprite().getScale()+"Wall scale x "+obstacle.sprite().getScaleX()+"Wall scale y "+obstacle.sprite().getScaleY());
				obstacle.sprite().setScaleY(bgScale);
				break;
			}
		}



    }
    
    
    /**
     * After super shows the day result, the system profile's "stats" keeps total_score as the best
     * score seen so far, and money_earned as a running sum of todayMoney. A missing stats
     * dictionary starts empty.
     */
    public void displayResult(){
        
        super.displayResult();

        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
        if(sysProfile != null){
            NSMutableDictionary statsDict = (NSMutableDictionary) sysProfile.dict().getData("stats");
            if(statsDict == null){
                statsDict = new NSMutableDictionary();
            }
            
            float total_score = 0.f;
            if(statsDict.getData("total_score") != null){
                total_score = ((NSNumber) statsDict.getData( "total_score")).floatValue();
            }
            
            if(this.mScore > total_score){
                statsDict.setObject(new NSNumber(this.mScore), "total_score");
            }
            
            int money_earned = 0;
            if(statsDict.getData("money_earned") != null){
                money_earned = ((NSNumber) statsDict.getData( "money_earned")).intValue();
            }
            
            money_earned += this.todayMoney;
            statsDict.setObject(new NSNumber(money_earned), "money_earned");
            
            sysProfile.dict().setObject(statsDict, "stats");
            DCProfileManager.sharedManager().saveAllProfiles();
        }    }
    
	/**
	 * Freezes every child of the layer and then shows a single VIP banner. The banner starts at x
	 * = screen width and slides in within 0.1 s until its scaled width fits at the right edge. It
	 * stays for 2 s, fades out over 0.1 s, and then calls removeVIP by name. The banner is added
	 * after the pause loop, so its own actions still run. isPlayingAnimation also stops
	 * updateUserInfo until removeVIP clears it.
	 */
	public void displayVIP(PrettyFacilityUser facilityUser){
		for (int i = 0; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); ++i) {
			CCNode child = DCGraphicEngine.sharedManager().layer().getChildren().get(i);
			child.pauseSchedulerAndActions();
		}

		// Any earlier banner with the VIP tag is removed, so only one banner exists.
		if (DCGraphicEngine.sharedManager().layer().getChildByTag(VIP_TAG) != null) {
			DCGraphicEngine.sharedManager().layer().getChildByTag(VIP_TAG).stopAllActions();
			DCGraphicEngine.sharedManager().layer().removeChildByTag(VIP_TAG, true);
		}
		DCSprite VIPSprite = new DCSprite(facilityUser.getVIP_pic());
		VIPSprite.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width, GameUnit.getImageScale().height * VIPSprite.getContentSize().height / 2));
		DCGraphicEngine.sharedManager().layer().addChild(VIPSprite, 9999999, VIP_TAG);
		// action2 is built first because action1 nests it after the 2 s delay.
		final CCSequence action2 = CCSequence.actions(CCFadeOut.action(0.1f),CCCallFunc.action(this, "removeVIP"));
		final CCSequence action1 = CCSequence.actions(CCDelayTime.action(2.0f), action2);
		VIPSprite.runAction(CCSequence
         .actions(
         CCMoveTo.action(
         0.1f,
         CGPoint.make(GameUnit
         .getDeviceScreenSize().width
         - GameUnit
         .getImageScale().width
         * VIPSprite
         .getContentSize().width
         / 2,
         GameUnit
         .getImageScale().height
         * VIPSprite
         .getContentSize().height
         / 2)), action1));
		// User ID 101 gets its own sound, and every other VIP gets the generic one.
		if (facilityUser.getId() == 101) {
			SoundEngine.sharedManager().playSoundEffect(
					"PetSalon_Obama_v1.ogg");
		} else {
			SoundEngine.sharedManager().playSoundEffect(
					"PetSalon_VIP_generic.ogg");
		}
		SoundEngine.sharedManager().setVolumeMusicTrack(0.0f);
		isPlayingAnimation = true;
		topMenuBar.setMenuBarEnable(false);

	}
	
    /**
     * Undoes displayVIP: every layer child resumes, the muted music fades back up, and the frame
     * update and menu bar are turned back on.
     */
    public void removeVIP(){       
    	super.removeVIP();
    	
        for(int i = 0; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); i++){
        	CCNode child = DCGraphicEngine.sharedManager().layer().getChildren().get(i); 
        	child.resumeSchedulerAndActions();
        }
        SoundEngine.sharedManager().fadeToVolumeMusicTrack(0.8f, 1.0f);
	    isPlayingAnimation = false;
	    topMenuBar.setMenuBarEnable(true);
    }
    
	/**
	 * Hides any dialogue and always resumes the engine. During the prepare phase, the level-up
	 * view is shown if stageLevelUp set hasLevelUp; otherwise any pending unlock card is handled.
	 */
	public void hideDialogue(){
    	if(dialogueView != null){
    		dialogueView.hideDialogueView();
    	}
    	if(stageState == STAGE_STATE.STAGE_PREPARE){
	    	if(hasLevelUp){
	    		FruitCCStageLevelUpView levelUpView = (FruitCCStageLevelUpView)AutoClass.newInstance("com.dalmevia.GarfieldDiner.FruitCCStageLevelUpView");
	    		
	    		levelUpView.setStageViewController(stageViewController);
	    		levelUpView.withDimBackGroundShown(true);
	    		levelUpView.showView();
	    	} else {
				handleUnlockCard();
	    	}
    	}    	
    	DCGraphicEngine.sharedManager().resume();
    }
    
    /**
     * After super, featured apps are shown on every fifth day (5, 10, 15, ...). total_shopdays in
     * the system stats keeps the highest day reached, and profiles are saved only when that value
     * grows.
     */
    public void stageNextDay(){
        super.stageNextDay();
        
        if(mDay % 5== 0){
        	((RootActivity)NSObject.sharedActivity).showFeaturedApps();
        }
        
        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
        if(sysProfile != null){ 	
	        boolean update = false;
	        NSMutableDictionary statsDict = (NSMutableDictionary) sysProfile.dict().getData("stats");
	        
	        if(statsDict == null){
	            statsDict = new NSMutableDictionary();
	        }
	
	        int shopdays = 0;
	        
	        if(statsDict.getData("total_shopdays") != null){
	            shopdays = ((NSNumber) statsDict.getData("total_shopdays")).intValue();
	        }
	        
	        if(mDay > shopdays){
	            update = true;
	            statsDict.setObject(new NSNumber(mDay), "total_shopdays");
	        }
	        
	        if(update == true){
	            sysProfile.dict().setObject(statsDict, "stats");
	            DCProfileManager.sharedManager().saveAllProfiles();
	        }
    	}
    }
    
    /**
     * Picks one of three tracks by mDay % 3: day 3 gives gameplay1, day 1 gives gameplay2, and day
     * 2 gives gameplay3.
     */
    public String getBGM(){
    	return (mDay % 3 == 0) ? "gameplay1.mp3" : (mDay % 3 == 1) ? "gameplay2.mp3" : "gameplay3.mp3";
    }
    
    
    
    /**
     * Completes the purchase chosen in a purchase view for selectedObject. Each branch returns
     * early, leaving selectedObject set, if money or game points fall short. Otherwise the
     * positive costs are deducted and the obstacle, facility or staff is upgraded. Some purchases
     * also send an Open Graph request on a new thread when the player is logged in to the social
     * service and online.
     */
    public void purchaseOKCallBack(){
    	if (selectedObject instanceof PrettyObstacle) {
    		DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
    		if ( curProfile.dict() != null )
    		{
    			int totalEquipmentPurchased = 0;
    			// A missing value starts the equipment counter at 0.
    			if ( curProfile.dict().getData(TotalPurchaseEquipmentKey) != null ) totalEquipmentPurchased = ((NSNumber)curProfile.dict().getData(TotalPurchaseEquipmentKey)).intValue();
    			totalEquipmentPurchased++;
    			curProfile.dict().setObject(new NSNumber(totalEquipmentPurchased), TotalPurchaseEquipmentKey);
    			
    			DCProfileManager.sharedManager().saveAllProfiles();
    		}
    	}
    	
    	if(selectedObject instanceof PrettyObstacle){
    		PrettyObstacle obstacle = (PrettyObstacle)selectedObject;
    		
    		// An obstacle's price is the level-1 upgrade cost of the facility DNA it becomes, the
    		// same data obstacleOnClick displayed.
    		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", obstacle.getUpgradeToFacilityDNAID()));
           	int requireMoney = dnaDict.getNSNumber("level/1/upgrade/money").intValue();
        	int requiredGamePoint = dnaDict.getNSNumber("level/1/upgrade/gamePoint").intValue();
        	
        	if(mMoney < requireMoney || GamePointManager.sharedManager().gamePoint() < requiredGamePoint){
        		return;
        	}
        	if(requireMoney > 0){
        		// Money is taken through addMoney with a negative amount, so the menu bar shows
        		// the deduction.
        		addMoney(-1*requireMoney);
        	}
        	if(requiredGamePoint > 0){
        		GamePointManager.sharedManager().spendGamePoint(requiredGamePoint);
        	}
        	PrettyFacility facility =obstacleUpgradeToFacility((PrettyObstacle)selectedObject);
            facility.showFacilityUpgrade(); 
            //Facebook Open Graph
    		int facilityDnaId = facility.getDnaID();
            if ( 
            		Social.isFbLoggedIn() &&
               Utilities.haveInternetConnection()) {
    			Thread thread = new Thread() {
    		        @Override
    		        public void run() {
    		            // Looper.prepare gives the new thread a message loop, which Android needs
    		            // before a Handler can be created there. Looper.loop then runs that loop.
    		            Looper.prepare();
    		            GarfieldDinerActivity sharedActivity = (GarfieldDinerActivity)NSObject.sharedActivity;
    		            sharedActivity.FBOpenGraphRequest("garfielddinerhawaii", "purchase", "food_station",
    		    				"http://fbopengraph.example/og/api.php?opengraph/YOUR_FB_APP_ID/food_station&v=2000"+facilityDnaId);
    		            Looper.loop();
    		        }
    		    };
    			thread.start();
    		}
        	//end
    	}
    	else if(selectedObject instanceof PrettyFacility){
    		PrettyFacility facility = (PrettyFacility)selectedObject;
        	int requireMoney = Math.round(facility.getUpgradeMoney());
        	int requiredGamePoint = Math.round(facility.getUpgradeGamePoint());
        	if(mMoney < requireMoney || GamePointManager.sharedManager().gamePoint() < requiredGamePoint){
        		return;
        	}
        	if(requireMoney > 0){
        		addMoney(-1*requireMoney);
        	}
        	if(requiredGamePoint > 0){
        		GamePointManager.sharedManager().spendGamePoint(requiredGamePoint);
        	}
			facility = facilityUpgrade((PrettyFacility)selectedObject);
			//Open Graph hook
    		if (facility != null && facility.getLevel()==2 && (facility.getDnaID()==2 || facility.getDnaID()==11 )){
    			final int facilityDnaId = facility.getDnaID();
    			if ( 
    	        		Social.isFbLoggedIn() &&
    		               Utilities.haveInternetConnection()) {
    				Thread thread = new Thread() {
        		        @Override
        		        public void run() {
        		            Looper.prepare();
        		            GarfieldDinerActivity sharedActivity = (GarfieldDinerActivity)NSObject.sharedActivity;
        		            sharedActivity.FBOpenGraphRequest("garfielddinerhawaii", "purchase", "food_station",
        		        			"http://fbopengraph.example/og/api.php?opengraph/YOUR_FB_APP_ID/food_station&v=2000"+facilityDnaId);
        		            Looper.loop();
        		        }
        		    };
        			thread.start();
    			}	
            }//end
           
			// The next upgrade bubble appears only when both further costs are non-negative.
			if(facility.getUpgradeMoney() >= 0 && facility.getUpgradeGamePoint() >= 0){
				facility.showFacilityUpgrade();
			}
    	}
    	else if(selectedObject instanceof PrettyStaff){
    		PrettyStaff staff = (PrettyStaff)selectedObject;
        	int requireMoney = Math.round(staff.getUpgradeMoney());
        	int requiredGamePoint = Math.round(staff.getUpgradeGamePoint());
        	if(mMoney < requireMoney || GamePointManager.sharedManager().gamePoint() < requiredGamePoint){
        		return;
        	}
        	if(requireMoney > 0){
        		addMoney(-1*requireMoney);
        	}
        	if(requiredGamePoint > 0){
        		GamePointManager.sharedManager().spendGamePoint(requiredGamePoint);
        	}
        	staff = staffUpgrade((PrettyStaff)selectedObject);
        //Facebook OG
        if (staff != null && staff.getLevel() ==1){
        	final int staffDnaId = staff.getDnaID();
            if ( 
            		Social.isFbLoggedIn() &&
                    Utilities.haveInternetConnection()) {
            	Thread thread = new Thread() {
    		        @Override
    		        public void run() {
    		            Looper.prepare();
    		            GarfieldDinerActivity sharedActivity = (GarfieldDinerActivity)NSObject.sharedActivity;
    		            sharedActivity.FBOpenGraphRequest("garfielddinerhawaii", "hire", "staff",
    		        			"http://fbopengraph.example/og/api.php?opengraph/YOUR_FB_APP_ID/staff&v=1000"+staffDnaId);
    		            Looper.loop();
    		        }
    		    };
    			thread.start();
               
            }
        }//end
			if(staff.getUpgradeMoney() >= 0 && staff.getUpgradeGamePoint() >= 0){
				staff.showUpgrade();
			}
    	}
    	// Reached only after a completed purchase; the early returns above keep selectedObject.
    	selectedObject = null;
    }
    //End purchase
    
    //Override facility callback
    public void facilityOnFinishedServingFacilityUser(PrettyFacility facility){
        if (facility.getDnaID() == 2) {
            DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
            if(sysProfile == null){
                System.out.println("impossible sys profile = null");
                super.facilityOnFinishedServingFacilityUser(facility);
                return;
            }

            NSMutableDictionary statsDict = (NSMutableDictionary) sysProfile.dict().getData("stats");
            if(statsDict == null){
                statsDict = new NSMutableDictionary();
            }
        }
 
        if(facility.getSpecialFacilityType().equals("MusicPlayer")){
			for(PrettyObject musicNote :mMusicNoteArray){          
                DCGraphicEngine.sharedManager().layer().removeChild(musicNote.sprite(), true);
            }
            mMusicNoteArray.removeAllElements();
            
        	SoundEngine.sharedManager().fadeToVolumeMusicTrack(0.8f, 2.0f);
    	}
        
        if(facility.getSpecialFacilityType().equals("Blocker")){
        	this.mIsEntryBlocked = false;
        	removeBlockerAction(facility);
    	}
        
        
   	 	// The dialogue key is "servedFacility" followed by the DNA id; for example,
   	 	// "servedFacility2".
   	 	if(hasDialogue(String.format("%s%d", "servedFacility"
				 , facility.getDnaID()))){
    		showDialogue(String.format("%s%d", "servedFacility"
    				 , facility.getDnaID()), "hideDialogue");
    	}
		
        //Tend to serve queue first
        boolean hasQueueingFacilityUser = false;
        // The queue is checked before the loop because sending users on may change the facility's
        // queue.
        if(facility.getFacilityUserQueueAble() && facility.getFacilityUserQueueArray().size() > 0){
        	hasQueueingFacilityUser = true;
        }
        // A copy is iterated because facilityUserPrepareForNextFacility can take users out of the
        // facility's own array during the loop.
        Vector<PrettyFacilityUser> userArray =  new Vector<PrettyFacilityUser>(facility.getFacilityUserArray());
		for(int i=0; i < userArray.size(); i++){
			PrettyFacilityUser facilityUser = userArray.elementAt(i);
			if(facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_USING_SERVICE){
	            
                // The service profit first goes through getSpeedUpProfit and is then multiplied by
                // itemMoneyFactor.
                facilityUser.setProfit(facilityUser.getProfit()+this.getSpeedUpProfit(facility.getServiceProfit())*itemMoneyFactor);

				facilityUser.setScore(facilityUser.getScore()+getSpeedUpScore(facility.getServiceScore()));
				facilityUser.finishedServiceAtFacility(facility);
				if (isSpawnBoostActive && facility.getServiceProfit() > 0) ((FruitPrettyFacilityUser)facilityUser).showMoneyItemEffect();
				
                setExp(Math.round(mExp+facility.getServiceFinishedExp()));
                this.todayExp += Math.round(facility.getServiceFinishedExp());
                
                facilityUserPrepareForNextFacility(facilityUser);
                
                if (facility.getDnaID() == 2) {
                	// For the DNA id 2 facility the label shows the factored totals, with exp
                	// given as 0.
                	facility.showRewardLabel(facilityUser.getProfit()*facilityUser.getMoneyFactor(), facilityUser.getScore()*facilityUser.getScoreFactor(), 0.0f);
                }
			}
		}

		// The queued user is served at once by simulating a click on the facility.
		if(hasQueueingFacilityUser){
        	//Serve the queued facility user right away
        	facilityOnClick(facility);
        }
    }//End facility call back
    
    /**
     * Users whose next facility has DNA id 2 cannot be dragged, because super is not called for
     * them.
     */
    public void facilityUserOnDrag(PrettyFacilityUser facilityUser){
    	if(facilityUser.getNextFacilityDNAID() != 2){
    		super.facilityUserOnDrag(facilityUser);
    	}
    	
    }
    
    //Override update object User info
	public void updateUserInfo(Object sender, NSDictionary userInfo){
		if(!isPlayingAnimation){
			
			float deltaTime = ((NSNumber) userInfo.objectForKey("DCGraphicEngine_UserInfo_DeltaTime")).floatValue() * mGameSpeed;
			
	        switch(stageState){
	            case STAGE_STARTED:{            	
	                stageTime += deltaTime;
	                updateStageObjects();
	                
	                if(stageViewController != null){
	                	stageViewController.setTime(stageTime);
	                }
	                setTime(stageTime);

	                // On the frame stageTime reaches the length of a day, the state switches to
	                // STAGE_ENDING and no generators or consumable updates run for that frame.
	                if(stageTime >= GameSetting.TIME_OF_ONE_DAY){
	                	stageState = STAGE_STATE.STAGE_ENDING;
	   				 	
	   				 	SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
	   				 	SoundEngine.sharedManager().playSoundEffect("dayEnd.ogg");
	                }else{
		                updateGenerators();
		                PrettyConsumableItemController.sharedManager().update(stageTime);
	                }

	                break;
	            }
	            case STAGE_ENDING:{
	            	stageTime += deltaTime;
	                updateStageObjects();
	                
	                if(stageViewController != null){
	                	stageViewController.setTime(stageTime);
	                }
	                setTime(stageTime);
	                
	                // Generators still run while the day is ending, but updateGenerators only lets
	                // through those that ignore the day end.
	                updateGenerators();
	                PrettyConsumableItemController.sharedManager().update(stageTime);
	                
	            	if(isStageEndable()){
	                    stageEnd();
	                }
	                
	                break;
	            }
	            default:
	                break;
	        }//end switch

		}

	}//End update object user info
	
	/**
	 * Logs the speed setting and sorts mFacilityArray by ascending ID before super starts the
	 * stage; for example, IDs [13,2,11] become [2,11,13]. Then, on day 1 at stageTime below 0.1,
	 * the initial money is granted once, guarded by the manager flag. On day 5 and later the
	 * Tapjoy action is reported on every start.
	 */
	public void stageStart(){
		
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("SpeedChangedTo", "level " + stageViewController.mStage.mGameSpeed);
		Muneris.logEvent("SpeedChanged", para);
		
		Vector<PrettyFacility> mFacilityArraySort = new Vector<PrettyFacility>();
		while (mFacilityArray.size() > 0)
		{
			// An ID of 9999 or more never beats this start value, so min_index stays 0 and the
			// first remaining facility is taken. The loop still ends because one element is
			// removed on every pass.
			int min_id = 9999;
			int min_index = 0;
			for (int j=0; j <mFacilityArray.size(); j++)
			{
				if(mFacilityArray.elementAt(j).getId()<min_id)
				{
					min_index = j;
					min_id = mFacilityArray.elementAt(j).getId();
					
				}
			}
			mFacilityArraySort.add(mFacilityArray.elementAt(min_index));
			mFacilityArray.remove(min_index);
		}
		mFacilityArray = (Vector<PrettyFacility>) mFacilityArraySort.clone();
		super.stageStart();
		
    	if (mDay == 1 && stageTime < 0.1 && !FruitPrettyManager.hasEarnedInitMoneyAmount() ) {
    		this.setMoney(this.mMoney + FruitPrettyManager.getInitMoneyAmount());
    		FruitPrettyManager.setInitMoneyAmountEarned();
    	}
    	
    	if (mDay >= 5) {
    		TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_FINISH_DAY_5");
    		RootActivity.actionComplete(FruitGameSetting.TJ_FINISH_DAY_5);
    	}

	}
	
	/**
	 * After super loads the profile, the MusicPlayer and Blocker labels are refreshed with the
	 * same formats stagePrepare uses, and the door obstacle is put back at its origin.
	 */
	public void loadStageFromProfile(){
		super.loadStageFromProfile();
		for(PrettyFacility facility :mFacilityArray){
			if(facility.getSpecialFacilityType().equals("MusicPlayer")){
				if(facility.sprite().getChildByTag(1) != null){
					CCLabel_iPhone MusicPlayerCount = (CCLabel_iPhone)facility.sprite().getChildByTag(1);
					MusicPlayerCount.setString(String.format("%02d",facility.getMaxUserCount()));
				}
        	}
			if(facility.getSpecialFacilityType().equals("Blocker")){
				if(facility.sprite().getChildByTag(1) != null){
					CCLabel BlockerCount = (CCLabel)facility.sprite().getChildByTag(1);
					BlockerCount.setString(String.format("%d",facility.getMaxUserCount()));
				}
        	}
		}		
		for (int i = 0; i < mObstacleArray.size(); i++) {
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if (obstacle.getDnaID() == 5) {
				obstacle.sprite().setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(31, 5.7f)));
			}
		}
	}
	
	/**
	 * After super, the normal game speed is restored. Today's served users and todayMoney are then
	 * added to the profile totals and saved. The Tapjoy serve action fires whenever the total of
	 * served customers is 5 or more.
	 */
	public void stageEnd(){
		super.stageEnd();
		((FruitCCStageMenuBar)topMenuBar).restoreNormalGameSpeed();
		DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
		int totalEquipmentPurchased = 0;
		if ( curProfile != null ) {
			if ( curProfile.dict().getData(TotalPurchaseEquipmentKey) != null )
				 totalEquipmentPurchased = ((NSNumber)curProfile.dict().getData(TotalPurchaseEquipmentKey)).intValue();
		}
		int StaffCount=0;
		
		for(int i = 0; i < mStaffArray.size(); i++){
			PrettyStaff tStaff = mStaffArray.elementAt(i);
			if(tStaff != null && tStaff.getLevel() >= 1){
				StaffCount++;
		}
	}

		if (curProfile != null ){

			int total_customer_count = 0;
			int total_money_earned = 0;
			if ( curProfile.dict().getData(TotalCustomersKey) != null ) {
				total_customer_count = ((NSNumber)curProfile.dict().getData(TotalCustomersKey)).intValue();
			}
			if ( curProfile.dict().getData(TotalMoneyKey) != null )
				 total_money_earned = ((NSNumber)curProfile.dict().getData(TotalMoneyKey)).intValue();
			
			total_money_earned += this.todayMoney;
			total_customer_count += this.todayNormalFacilityUser + this.todayPerfectFacilityUser;
			
            if (total_customer_count >= 5) {
                TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_SERVE_5_PPL");
                RootActivity.actionComplete("TJ_SERVE_5_PPL");
            }
            
			curProfile.dict().setObject(new NSNumber(total_customer_count), TotalCustomersKey);
			curProfile.dict().setObject(new NSNumber(total_money_earned), TotalMoneyKey);
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	
	}

	/**
	 * Returns the score unchanged; this is the hook used by facilityOnFinishedServingFacilityUser.
	 */
	public float getSpeedUpScore(float originalScore){
		return originalScore;
	}

	/**
	 * Replaces the score instead of adding to it, and shows it with one decimal, so 12.34 appears
	 * as "12.3".
	 */
	public float setScore(float pScore){
		mScore = pScore;
		
		if( topMenuBar != null ) 
			topMenuBar.setScoreDisplay(String.format("%.1f",mScore));
		
		return mScore;
	}
	
	///Level Related
    public void stageLevelUp(){
        this.setLevel(mLevel + 1);
        this.setExp(0);
        applyChangesToStage(mLevel);
        SoundEngine.sharedManager().playSoundEffect("levelUp.ogg");
        hasLevelUp = true;

		Map<String,String> para = new HashMap<String, String>();
		para.put("level", String.format("%d", mLevel));
		para.put("stage", String.format("%d", mDnaID));
		Muneris.logEvent("stage_level_up", para);

        if ( 
        		Social.isFbLoggedIn() &&
                Utilities.haveInternetConnection()) {
        	Thread thread = new Thread() {
		        @Override
		        public void run() {
		            Looper.prepare();
		            GarfieldDinerActivity sharedActivity = (GarfieldDinerActivity)NSObject.sharedActivity;
		            sharedActivity.FBOpenGraphRequest("garfielddinerhawaii", "reach", "level",
		            "http://fbopengraph.example/og/api.php?opengraph/YOUR_FB_APP_ID/level/"
		                       + mLevel);
		            Looper.loop();
		        }
		    };
			thread.start();
			Log.i("fb og", "level up to "+mLevel);
           
        }
        
        if (mLevel >= 2) {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_REACH_LV_2");
            RootActivity.actionComplete("TJ_REACH_LV_2");
        }
        if (mLevel >= 3) {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_REACH_LV_3");
            RootActivity.actionComplete("TJ_REACH_LV_3");
        }
        if (mLevel == 4) {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_REACH_LV_4");
            RootActivity.actionComplete(FruitGameSetting.TJ_REACH_LV_4_TO_UNLOCK_IRMA);
        }
        if (mLevel >= 5) {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_REACH_LV_5");
            RootActivity.actionComplete("TJ_REACH_LV_5");
        }
        if (mLevel >= 9) {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete("TAPJOY_ACTION_ID_REACH_LV_9");
            RootActivity.actionComplete("TJ_REACH_LV_9");
        }
        
        if (mLevel == 4 && !FruitPrettyManager.hasSentReachLevel4PPA() ) {
        	RootActivity.actionComplete("Reach_Level_4");
            FruitPrettyManager.setHasSentReachLevel4PPA();
            Log.i("PPA", "Reach_Level_4 ppa sent out");
        }
        
        this.setupStage();
    }
    
    /**
     * Stores the level and refreshes the menu-bar display when the bar exists.
     */
    public int setLevel(int pLevel){
    	mLevel = pLevel;
    	if( topMenuBar != null ) 
    		topMenuBar.setLevelDisplay(String.format("%d",mLevel));
    	return mLevel;
    }
    
    
    //Blocker
    public void removeBlockerAction(PrettyFacility facility){
    	facility.setSpriteWithFile("dv_gatedisplay.png");
    	
	}
    /**
     * Shows the closed-gate image.
     */
    public void startBlockerAction(PrettyFacility facility){
    	facility.setSpriteWithFile("dv_gate.png");
    	
	}
    
	/**
	 * Blockers get a z order computed from height and position: round(height*10 - y*10) + 4 *
	 * imageScaleHeight * 10. For example, height 480, y 100 and scale 1 give 4800 - 1000 + 40 =
	 * 3840. A lower sprite thus gets a higher z, and the extra term lifts the blocker further.
	 */
	public PrettyFacility addFacility(int pDNAID, int pID, int pLevel, CGPoint pPosition){
		PrettyFacility facility = super.addFacility(pDNAID, pID, pLevel, pPosition);
		if(facility.getSpecialFacilityType().equals("Blocker")){
			int nZPos = Math.round(DCGraphicEngine.sharedManager().screenSize().getHeight()*10-facility.sprite().getPosition().y*10);
			nZPos = (int)(nZPos+4*GameUnit.getImageScale().height*10);
			facility.sprite().getParent().reorderChild(facility.sprite(), nZPos);
			
    	}
		return facility;
	}
	
	/**
	 * The card collection view currently shown, if any.
	 */
	protected PrettyCardCollectionView mCardView = null;
	
	/**
	 * Replaces any open card view and sets isPlayingAnimation, which pauses updateUserInfo.
	 */
	public void showCardCollectionView() {
		if ( mCardView != null )
		{
			mCardView.removeView();
			mCardView = null;
		}
		
		mCardView = (PrettyCardCollectionView)AutoClass.newInstance("com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView");
		mCardView.showView();
		isPlayingAnimation = true;
	}
	
	/**
	 * Handles only the 1.0.0 to 1.1.0 profile update. In stage "1", the first addStaffs entry with
	 * ID 39 and dnaID 4 is removed and a fresh one is appended at (24,15) with level 0, leaving
	 * exactly one such entry. The version is written and profiles saved only when the "changes"
	 * dictionary exists.
	 */
	public void updateStageProfile(NSMutableDictionary pStageDict, String pOldVersion, String pNewVersion)
	{
		if ( pOldVersion.equals("1.0.0") && pNewVersion.equals("1.1.0") ) {
			NSMutableDictionary tStageDNADict = (NSMutableDictionary)pStageDict.getData("1");
			if ( tStageDNADict != null )
			{
				NSMutableDictionary changes = (NSMutableDictionary) tStageDNADict.objectForKey("changes");
				if ( changes != null ) {
					NSMutableArray staffArray = (NSMutableArray)changes.objectForKey("addStaffs");
					NSMutableDictionary itemDict = new NSMutableDictionary();
					
					for ( int i = 0; i < staffArray.count(); ++i ) {
						NSMutableDictionary itemDict2 = (NSMutableDictionary)staffArray.objectAtIndex(i);
						if ( itemDict2.getNSNumber("ID").intValue() == 39 && itemDict2.getNSNumber("dnaID").intValue() == 4 ) {
							staffArray.removeObjectAtIndex(i);
							break;
						}
					}
					
					NSMutableDictionary newItemDict = new NSMutableDictionary();
					newItemDict.setObject(NSNumber.numberWithInt(4L), "dnaID");
					newItemDict.setObject(NSNumber.numberWithInt(39L), "ID");
					newItemDict.setObject(NSNumber.numberWithInt(24), "x");
					newItemDict.setObject(NSNumber.numberWithInt(0), "level");
					newItemDict.setObject(NSNumber.numberWithInt(15), "y");
					
					staffArray.addObject(newItemDict);
					
					pStageDict.setObject(pNewVersion, "version");
					DCProfileManager.sharedManager().saveAllProfiles();
					
					Log.d("version update", String.format("profile updated from %s to %s", pOldVersion, pNewVersion));
				}
			}
		}
	}
	
	/**
	 * The commands "staffboost", "wildcard" and "spawn" add qty to their consumable key and
	 * refresh the matching menu-bar counter. For example, "wildcard" with 3 adds 3 wild cards. Any
	 * other command goes to super.
	 */
	public void parseReward(String command, NSNumber qty) {
		if (command.equals("staffboost")) {
			PrettyConsumableItemController.sharedManager().addItemCountForKey("StaffBoostCountKey", qty.intValue());
			((FruitCCStageMenuBar)this.topMenuBar).mStaffBoostBtn.updateItemCountLable();
		}
		else if (command.equals("wildcard")) {
			PrettyConsumableItemController.sharedManager().addItemCountForKey("WildCardFacilityCountKey", qty.intValue());
			((FruitCCStageMenuBar)this.topMenuBar).mWildCardBtn.updateItemCountLable();
		}
		else if (command.equals("spawn")) {
			PrettyConsumableItemController.sharedManager().addItemCountForKey("SpawnBoostCountKey", qty.intValue());
			((FruitCCStageMenuBar)this.topMenuBar).mSpawnBoostBtn.updateItemCountLable();
		}
		else
			super.parseReward(command, qty);
	}
	
	/**
	 * While mUnlockCardBG is non-null, showFacilityPurchaseView and staffOnClick refuse to open.
	 */
	protected DCSprite mUnlockCardBG;
	protected DCSprite mUnlockCardChar;
	protected CCLabel_iPhone mUnlockCardText;
	
	/**
	 * Clears any earlier card nodes and then slides two sprites in. The background starts at x =
	 * -width/2 and the character at 1.5 * width. After 0.2 s both move to the screen centre within
	 * 0.2 s. The background holds for 2 s and then calls hideUnlockCardAnim by name.
	 * isPlayingAnimation keeps the stage frozen until releaseUnlockCardAnim runs.
	 */
	public void showUnlockCardAnim() {
		isPlayingAnimation = true;
		SoundEngine.sharedManager().playSoundEffect("card_unlocked.ogg");
		
		if ( mUnlockCardText != null ) {
			mUnlockCardText.stopAllActions();
			mUnlockCardText.removeFromParentAndCleanup(true);
			mUnlockCardText = null;
		}
		
		if ( mUnlockCardBG != null ) {
			mUnlockCardBG.stopAllActions();
			mUnlockCardBG.removeFromParentAndCleanup(true);
			mUnlockCardBG = null;
		}
		
		if ( mUnlockCardChar != null ) {
			mUnlockCardChar.stopAllActions();
			mUnlockCardChar.removeFromParentAndCleanup(true);
			mUnlockCardChar = null;
		}	
		
		mUnlockCardBG = new DCSprite("gd_got_card_bg.png");
		mUnlockCardBG.setAnchorPoint(0.5f, 0.5f);
		mUnlockCardBG.setPosition(-GameUnit.getDeviceScreenSize().width/2.0f, GameUnit.getDeviceScreenSize().height/3.0f);
		DCGraphicEngine.sharedManager().layer().addChild(mUnlockCardBG, 10000000);	
		
		mUnlockCardChar = new DCSprite("gd_got_card_odie.png");
		mUnlockCardChar.setAnchorPoint(0.5f, 0.5f);
		mUnlockCardChar.setPosition(GameUnit.getDeviceScreenSize().width*3.0f/2.0f, GameUnit.getDeviceScreenSize().height/2.0f);
		DCGraphicEngine.sharedManager().layer().addChild(mUnlockCardChar, 10000001);
		
		mUnlockCardText = new CCLabel_iPhone("New Card Unlocked", TextFormatManager.sharedManager().getTextFormat("card_unlock_text"));
		mUnlockCardText.setAnchorPoint(0.5f, 0.5f);
		// The text is placed from layout coordinates (96,126) inside the character sprite.
		mUnlockCardText.setPosition(posFromXIBInParent(96.0f, 126.0f, mUnlockCardChar));
		mUnlockCardChar.addChild(mUnlockCardText);
		
		mUnlockCardBG.runAction(
			CCSequence.actions(
				CCDelayTime.action(0.2f), 
				CCMoveTo.action(0.2f, CGPoint.ccp(GameUnit.getDeviceScreenSize().width/2.0f, mUnlockCardBG.getPosition().y)),
				CCDelayTime.action(2.0f),
				CCCallFuncN.action(this, "hideUnlockCardAnim")
			)
		);
				
		mUnlockCardChar.runAction(
			CCSequence.actions(
				CCDelayTime.action(0.2f), 
				CCMoveTo.action(0.2f, CGPoint.ccp(GameUnit.getDeviceScreenSize().width/2.0f, GameUnit.getDeviceScreenSize().height/2.0f))
			)
		);
	}
	
	/**
	 * Slides both sprites back off screen in 0.2 s. The character's sequence then calls
	 * releaseUnlockCardAnim. All three fields must still be set when it runs.
	 */
	public void hideUnlockCardAnim(Object sender) {
		mUnlockCardBG.stopAllActions();
		mUnlockCardBG.runAction(
				CCMoveTo.action(0.2f, CGPoint.ccp(-GameUnit.getDeviceScreenSize().width/2.0f, GameUnit.getDeviceScreenSize().height/3.0f))
		);	
		
		mUnlockCardChar.stopAllActions();
		mUnlockCardChar.runAction(
				CCSequence.actions(
					CCMoveTo.action(0.2f, CGPoint.ccp(GameUnit.getDeviceScreenSize().width*3.0f/2.0f, GameUnit.getDeviceScreenSize().height/2.0f)),
					CCCallFuncN.action(this, "releaseUnlockCardAnim")
				)
		);
	}
	
	/**
	 * Unfreezes the stage and removes the three nodes. Nulling mUnlockCardBG also lets purchase
	 * views open again.
	 */
	public void releaseUnlockCardAnim(Object sender) {
		isPlayingAnimation = false;
		
		mUnlockCardBG.stopAllActions();
		mUnlockCardBG.removeFromParentAndCleanup(true);
		mUnlockCardBG = null;
		
		mUnlockCardText.stopAllActions();
		mUnlockCardText.removeFromParentAndCleanup(true);
		mUnlockCardText = null;		
		
		mUnlockCardChar.stopAllActions();
		mUnlockCardChar.removeFromParentAndCleanup(true);
		mUnlockCardChar = null;
	}
	
	/**
	 * Maps a position from the 480x320 layout space to the current resolution and flips y so it
	 * counts from the parent's top. For example, in HD (96,126) becomes (204.8, 302.4); with a
	 * parent height of 500 the result is (204.8, 197.6). LD scales to 320x240 instead.
	 */
	public CGPoint posFromXIBInParent(float xibX, float xibY, CCNode parent) {		
		float pixelX;
		float pixelY;
		
		if(GameSetting.DETECT_HD && GameUnit.isUsingHD()){
			xibX = 1024*xibX/480;
			xibY = 768*xibY/320;
		}
		
		if(GameSetting.DETECT_LD && GameUnit.isUsingLD()){
			xibX = 320*xibX/480;
			xibY = 240*xibY/320;
		}
		
		pixelX = xibX;
		pixelY = parent.getContentSize().height - xibY;
		
		return CGPoint.ccp(pixelX,pixelY);
	}
	
	/**
	 * Any earlier update message view is removed, so only one is ever shown.
	 */
	public void showGameUpdateStageView() {
		if ( mGameUpdateMsgView != null ) {
			mGameUpdateMsgView.removeView();
			mGameUpdateMsgView = null;
		}
		mGameUpdateMsgView = new FruitCCGameUpdateMsgView();
		mGameUpdateMsgView.showView();
	}
}
