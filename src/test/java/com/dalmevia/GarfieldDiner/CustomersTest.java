/*
 * Game tests of customer behaviour on a FruitPrettyStage. They cover drag limits, the outdoor
 * queue when seats run out, choosing the nearest free staff member, and patience timers that take
 * a customer from waiting to hurried to timed out. Each test enters the stage through GameTest,
 * taps the start button, and then drives time with run, idle or direct update calls while checking
 * the stage's arrays and the customers' sprites.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyStaff;
import java.util.Arrays;
import java.util.Vector;

import org.cocos2d.types.CGPoint;
import org.junit.Test;

public class CustomersTest extends GameTest {
	/**
	 * Returns the texture name of a customer's bubble, or null while the bubble is hidden, so a
	 * test can tell which request is shown.
	 */
	static String bubble(PrettyFacilityUser u) {
		return u.bubbleSprite().getVisible() ? u.bubbleSprite().getTexture().getName() : null;
	}

	/** Touched and moved 100 pixels left, the finger kept down: how far it moved. */
	float drag(PrettyFacilityUser u) {
		// Touches the sprite's centre, converted to world space because touch takes screen
		// coordinates, and returns the change in x. 0 means the drag was refused; about -100 means
		// the sprite followed the finger.
		float x = u.sprite().getPosition().x;
		CGPoint p = u.sprite().convertToWorldSpace(u.sprite().getContentSize().width / 2, u.sprite().getContentSize().height / 2);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_MOVE, p.x - 100, p.y);
		return u.sprite().getPosition().x - x;
	}

	@Test
	public void benchFillsThenNewcomersTurnAwayAndDragsNeedATable() throws Exception {
		FruitPrettyStage s = (FruitPrettyStage) enterStage();
		s.findStaffByID(31).setLevel(0); // no waiter: the seated stay seated
		tap(sprite("btn_start.png"));
		FruitPrettyFacility b = (FruitPrettyFacility) s.findFacilityByDNAID(9);
		// Waits up to 100 s of game time (200 steps of 0.5 s) until two customers wait at facility
		// 9.
		for (int i = 0; i < 200 && b.waitingUser < 2; i++)
			run(0.5);
		PrettyFacilityUser u = b.getFacilityUserArray().firstElement();
		// A customer on the bench cannot be dragged, so the 100-pixel move leaves it where it was.
		assertEquals(0, drag(u), 0);
		touch(MotionEvent.ACTION_UP, 0, 0);
		Vector<PrettyFacilityUser> old = new Vector<PrettyFacilityUser>(s.mWaitingOutdoorArray);
		// Idles in 50 ms steps, up to 30 s in total, until a customer who was not already outdoors
		// joins the outdoor queue.
		for (int i = 0; i < 600 && old.containsAll(s.mWaitingOutdoorArray); i++)
			idle(0.05);
		u = s.mWaitingOutdoorArray.lastElement();
		assertNull(u.getFacility());
		// The newcomer has no facility and the bench still holds two, so the bench is full.
		assertEquals(2, b.waitingUser);
		run(3);
		// Three seconds later the turned-away customer has left the outdoor queue.
		assertFalse(s.mWaitingOutdoorArray.contains(u));
		tap(s.findFacilityByID(2).sprite());
		tap(s.findFacilityByID(3).sprite());
		run(6);
		// Tapping tables 2 and 3 and running 6 s puts a customer in table 3's queue. That customer
		// follows a 100-pixel drag to within 1 pixel, and on release at the corner it returns
		// exactly to where it started.
		u = s.findFacilityByDNAID(3).getFacilityUserQueueArray().firstElement();
		float x = u.sprite().getPosition().x;
		assertEquals(-100, drag(u), 1);
		touch(MotionEvent.ACTION_UP, 0, 0);
		assertEquals(x, u.sprite().getPosition().x, 0);
	}

	@Test
	public void nearestStaffOutdoorWaitAndPatience() throws Exception {
		FruitPrettyStage s = (FruitPrettyStage) enterStage();
		tap(sprite("btn_start.png"));
		PrettyStaff w = s.findStaffByID(31), irma = s.findStaffByID(39);
		irma.setLevel(1);
		PrettyFacility t2 = s.findFacilityByID(2), t3 = s.findFacilityByID(3);
		assertSame(w, s.findNearestStaffFromFacility(t2));
		assertSame(w, s.findNearestStaffFromFacility(t3)); // a tie keeps the first
		s.summonStaffToFacility(w, t2);
		// While w is busy, t2 finds no staff and t3 gets irma.
		assertNull(s.findNearestStaffFromFacility(t2));
		assertSame(irma, s.findNearestStaffFromFacility(t3));
		run(2);
		// Two seconds are enough for w to reach t2's staff position to within 1 pixel. Summoning w
		// again while it is there leaves it available.
		assertEquals(t2.getStaffPos().x, w.sprite().getPosition().x, 1);
		s.summonStaffToFacility(w, t2);
		assertTrue(w.isAvailable());
		PrettyFacilityUser u = s.addFacilityUser(1, CGPoint.make(47, 7));
		u.setFacilityCycle(new Vector<Integer>(Arrays.asList(1, 3, 2)));
		s.facilityUserEnterFacility(u, t3);
		float w0 = u.getStateTimer() + t3.getPatientTimeIncreased(); // seated: the patience, then the hurry
		u.update(w0 + 22.9f);
		// The switch to hurry falls between 22.9 and 23.1 s past w0.
		assertEquals(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE, u.getFacilityUserState());
		u.update(w0 + 23.1f);
		assertEquals(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY, u.getFacilityUserState());
		assertNull(s.addFacilityUser(99, CGPoint.make(47, 7))); // no such customer
		u.finishedServiceAtFacility(t3);
		// After the first finished service the customer can be dragged to its next stop; after the
		// second it cannot.
		assertTrue(u.canDrag());
		u.finishedServiceAtFacility(t3);
		assertFalse(u.canDrag()); // the cashier is next
		// as the generators make them: 3 fill the bench, 1 takes the free table, the last 2 wait outdoors
		for (int i = 0; i < 6; i++)
			s.facilityUserPrepareForNextFacility(u = s.addFacilityUser(1, CGPoint.make(47, 7)));
		// v is the entry at index 4 of the outdoor queue, and u is the last customer created.
		PrettyFacilityUser v = s.mWaitingOutdoorArray.get(4);
		float t = s.stageTime;
		// u's timer is set 5 s past the current stage time, and u asks for a table.
		assertEquals(t + 5, u.getStateTimer(), 0);
		assertEquals("bubble_table.png", bubble(u));
		int money = s.mMoney;
		// u turns to hurry between 27.9 and 28.1 s. v shows no bubble until it turns, 3 s later,
		// between 30.9 and 31.1 s.
		u.update(t + 27.9f);
		v.update(t + 30.9f);
		assertEquals("bubble_table.png", bubble(u));
		assertNull(bubble(v));
		u.update(t + 28.1f);
		v.update(t + 31.1f); // the table's patience bonus
		assertEquals("bubble_hurry.png", bubble(u));
		assertEquals("bubble_hurry.png", bubble(v));
		u.update(t + 38);
		v.update(t + 51); // and 7 s more in a hurry
		// Both customers time out just after 38 s and 51 s respectively. They are then walking and
		// no longer touchable.
		assertFalse(u.isTimedOut() || v.isTimedOut());
		u.update(t + 38.2f);
		v.update(t + 51.2f);
		assertTrue(u.isTimedOut() && v.isTimedOut() && u.isWalking());
		assertFalse(u.sprite().getUserInteractionEnabled() || u.bubbleSprite().getUserInteractionEnabled());
		// Timed-out customers pay nothing, so the stage money is unchanged.
		assertEquals(money, s.mMoney);
	}
}
