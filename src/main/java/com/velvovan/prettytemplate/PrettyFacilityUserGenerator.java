/*
 * Decides when facility users spawn and which ones, using a single dictionary of timing, score and
 * user-id settings. The caller checks canGenerateFacilityUser each tick. When it returns true, the
 * caller calls generateFacilityUser or generateVIPFacilityUser, which pick a random id and move
 * the spawn timer forward. resetDay moves the timer back to the start time and re-arms the day's
 * single VIP spawn.
 */
package com.velvovan.prettytemplate;

import java.util.Random;
import java.util.Vector;

import org.cocos2d.types.CGPoint;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class PrettyFacilityUserGenerator {
	protected static final Random sRandom = new Random();
	protected float mStart, mEnd, mInterval, mRandom, mMinScore, mSpawnTimer;
	protected int mMaxUsers, mEnterID, mEnterDNA;
	protected boolean mIgnoreDayEnd, mVIPDone;
	protected Vector<Integer> mUsers = new Vector<Integer>(), mVIPUsers = new Vector<Integer>();
	protected CGPoint mEnter;
	public float spawnFactor = 1f;

	public PrettyFacilityUserGenerator(NSDictionary d) {
		mStart = num(d, "startTime", 0);
		mEnd = num(d, "endTime", 0);
		mInterval = num(d, "interval", 10);
		mRandom = num(d, "intervalRandom", 0);
		mMinScore = num(d, "minScore", 0);
		mMaxUsers = (int) num(d, "maxUsers", 10);
		mEnterID = (int) num(d, "enterFacilityID", 0);
		mEnterDNA = (int) num(d, "enterFacilityDNAID", 0);
		mIgnoreDayEnd = num(d, "ignoreDayEnd", 0) != 0;
		mEnter = CGPoint.make(num(d, "enterX", 47), num(d, "enterY", 7));
		ints(d, "users", mUsers);
		ints(d, "vipUsers", mVIPUsers);
		resetDay();
	}

	static float num(NSDictionary d, String k, float def) {
		Object o = d.getData(k);
		// A missing or non-numeric value falls back to the default.
		return o instanceof NSNumber ? ((NSNumber) o).floatValue() : def;
	}

	static void ints(NSDictionary d, String k, Vector<Integer> out) {
		Object o = d.getData(k);
		// Each array element is cast to NSNumber, so any other element type throws
		// ClassCastException.
		if (o instanceof NSMutableArray)
			for (Object n : (NSMutableArray) o)
				out.add(((NSNumber) n).intValue());
	}

	public void resetDay() {
		mSpawnTimer = mStart;
		mVIPDone = false;
	}

	public boolean getIgnoreDayEnd() { return mIgnoreDayEnd; }

	public boolean canGenerateFacilityUser(float stageTime, float score, int userCount, boolean entryBlocked) {
		// An endTime of 0 or less means there is no end, and an empty user list never spawns.
		return !entryBlocked && !mUsers.isEmpty() && stageTime >= mSpawnTimer && stageTime >= mStart
				&& (mEnd <= 0 || stageTime < mEnd) && score >= mMinScore && userCount < mMaxUsers;
	}

	public int generateFacilityUser(float stageTime) {
		// Example: interval 10, random 4 and spawnFactor 0.5 at stage time 60 put the next spawn
		// from 65 up to, but not including, 67.
		resetSpawnTimer(stageTime + (mInterval + sRandom.nextFloat() * mRandom) * spawnFactor);
		return mUsers.elementAt(sRandom.nextInt(mUsers.size()));
	}

	public int generateVIPFacilityUser(float stageTime) {
		// Falls back to an ordinary spawn once the day's VIP has appeared or when no VIP ids are
		// set. The VIP interval has no random part.
		if (mVIPDone || mVIPUsers.isEmpty())
			return generateFacilityUser(stageTime);
		mVIPDone = true;
		resetSpawnTimer(stageTime + mInterval * spawnFactor);
		return mVIPUsers.elementAt(sRandom.nextInt(mVIPUsers.size()));
	}

	public float getSpawnTimer() { return mSpawnTimer; }

	public void resetSpawnTimer(float nextSpawnTime) { mSpawnTimer = nextSpawnTime; }

	public int getEnterFacilityID() { return mEnterID; }

	public int getEnterFacilityDNAID() { return mEnterDNA; }

	public CGPoint getEnterCoordinate() { return CGPoint.make(mEnter.x, mEnter.y); }
}
