/*
 * Game manager subclass that returns fixed settings and offers static helpers that keep flags and
 * counters in profile dictionaries. Each helper fetches a sub-dictionary and reads or writes one
 * key. "manager" lives in the current profile, while "FBmanager" and "loyaltyManager" live in the
 * system profile. A missing sub-dictionary is created and saved on first access. When the profile
 * is absent, getters return false or -1 and setters do nothing.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;

public class FruitPrettyManager extends PrettyManager {
	/**
	 * Mutable statics starting at 0; nothing in this class changes them.
	 */
	public static float PERFECT_DAY_BONUS_PERCENTAGE = 0f;
	public static float PERFECT_FACILITY_USER_BONUS_PERCENTAGE = 0f;
	
	@Override
	public String getProfileVersion() {
		return "1.1.0";
	}
	
	@Override
	public String getGamePointSingularName() {
		// Both point names go through `Localization`, so the literals act as lookup keys.
		return Localization.localizingLabel("Garfield Point");
	}
	
	@Override
	public String getGamePointPluralName() {
		return Localization.localizingLabel("Garfield Points");
	}
	
	/**
	 * Fixed value of 21, returned without consulting any profile.
	 */
	public static int getEndingWorkingHour() {
		return 21;
	}
	
	public static int getInitMoneyAmount() {
		return 0;
	}
	
	
	//------------------------------------- profile function --------------------
	static public NSMutableDictionary getManagerDict() {
		// Returns null when no profile is loaded; otherwise it creates "manager" if absent and
		// saves at once so later reads find it.
		DCProfile currentProfile = DCProfileManager.sharedManager().getCurrentProfile();
		
		if(currentProfile == null)
			return null;
		
		NSMutableDictionary managerDict = (NSMutableDictionary)currentProfile.dict().objectForKey("manager");
		if(managerDict == null)
		{
			managerDict = new NSMutableDictionary();
			currentProfile.dict().setObject(managerDict, "manager");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return managerDict;
	}
	
	static public boolean hasEarnedInitMoneyAmount() {
		boolean earned = false;
		NSMutableDictionary managerDict = getManagerDict();
		if(managerDict != null)
			earned = ((NSNumber)managerDict.objectForKey("initMoney",NSNumber.numberWithBoolean(false))).boolValue();
		return earned;
	}

	static public void setInitMoneyAmountEarned() {
		NSMutableDictionary managerDict = getManagerDict();
		if(managerDict != null) {
			managerDict.setObject(NSNumber.numberWithBoolean(true), "initMoney");
		}
	}
	
	static public NSMutableDictionary getFBManagerDict() {
		// Same lazy-create-and-save pattern as `getManagerDict`, but against the system profile.
		DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
		
		if(SysProfile == null)
			return null;
		
		NSMutableDictionary fbManagerDict = (NSMutableDictionary)SysProfile.dict().objectForKey("FBmanager");
		if(fbManagerDict == null)
		{
			fbManagerDict = new NSMutableDictionary();
			SysProfile.dict().setObject(fbManagerDict, "FBmanager");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return fbManagerDict;
	}
	
	static public boolean hasEarnedFBFirstTimeBonus() {
		boolean earned = false;
		NSMutableDictionary managerDict = getFBManagerDict();
		if(managerDict != null)
			earned = ((NSNumber)managerDict.objectForKey("earnedfbFirstTimeBonus",NSNumber.numberWithBoolean(false))).boolValue();
		return earned;
	}

	static public void setFBFirstTimeBonusEarned() {
		NSMutableDictionary managerDict = getFBManagerDict();
		if(managerDict != null) {
			managerDict.setObject(NSNumber.numberWithBoolean(true), "earnedfbFirstTimeBonus");
			// The flag is written and all profiles are saved right away.
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
	static public NSMutableDictionary getLoyaltyManagerDict() {
		// Lazily created "loyaltyManager" dictionary in the system profile, used by each loyalty
		// getter and setter below.
		DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
		
		if(SysProfile == null)
			return null;
		
		NSMutableDictionary loyaltyManagerDict = (NSMutableDictionary)SysProfile.dict().objectForKey("loyaltyManager");
		if(loyaltyManagerDict == null)
		{
			loyaltyManagerDict = new NSMutableDictionary();
			SysProfile.dict().setObject(loyaltyManagerDict, "loyaltyManager");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return loyaltyManagerDict;
	}
	
	static public boolean hasSentReachLevel4PPA() {
		boolean earned = false;
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null)
			earned = ((NSNumber)managerDict.objectForKey("has_sent_reach_level4_PPA",NSNumber.numberWithBoolean(false))).boolValue();
		return earned;
	}

	static public void setHasSentReachLevel4PPA() {
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null) {
			managerDict.setObject(NSNumber.numberWithBoolean(true), "has_sent_reach_level4_PPA");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
	static public boolean hasEarnedLoyaltyDailyBonus() {
		boolean earned = false;
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null)
			earned = ((NSNumber)managerDict.objectForKey("earned_bouns_daily_credits",NSNumber.numberWithBoolean(false))).boolValue();
		return earned;
	}

	static public void setLoyaltyDailyBonusEarned() {
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null) {
			managerDict.setObject(NSNumber.numberWithBoolean(true), "earned_bouns_daily_credits");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
	static public boolean played_other_version() {
		boolean earned = false;
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null)
			earned = ((NSNumber)managerDict.objectForKey("played_other_version",NSNumber.numberWithBoolean(false))).boolValue();
		return earned;
	}

	static public void setPlayedOtherVersion() {
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null) {
			managerDict.setObject(NSNumber.numberWithBoolean(true), "played_other_version");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
	static public int getPlayerLoyalty() {
		// -1 comes back both when no system profile exists and when "player_loyalty" was never
		// set.
		int playerLoyalty = -1;
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null) {
			playerLoyalty = ((NSNumber)managerDict.objectForKey("player_loyalty",NSNumber.numberWithInt(-1L))).intValue();
		}
		return playerLoyalty;
	}
	
	static public void setPlayerLoyalty(int playerLoyalty) {
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null) {
			managerDict.setObject(NSNumber.numberWithInt(playerLoyalty), "player_loyalty");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
	static public int getBounsGottenCycle() {
		// Same -1 default for "bouns_gotten_cycle"; the setter stores any int as given.
		int cycle = -1;
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null) {
			cycle = ((NSNumber)managerDict.objectForKey("bouns_gotten_cycle",NSNumber.numberWithInt(-1L))).intValue();
		}
		return cycle;
	}
	
	static public void setBounsGottenCycle(int cycle) {
		NSMutableDictionary managerDict = getLoyaltyManagerDict();
		if(managerDict != null) {
			managerDict.setObject(NSNumber.numberWithInt(cycle), "bouns_gotten_cycle");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
}
