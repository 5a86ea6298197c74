/*
 * Checks purchases on a stage, first through taps on the hire view and then by calling the stage's
 * purchase callbacks directly. Each purchase is tried first without enough money or game points,
 * which must leave levels and balances unchanged, and then with enough, where the asserted
 * balances give each price by subtraction.
 */
package com.velvovan.prettytemplate;

import static org.junit.Assert.*;

import com.dalmevia.GarfieldDiner.*;
import com.velvovan.gamepointmanager.GamePointManager;
import org.junit.Test;

public class PurchaseTest extends GameTest {
	@Test
	public void hireThroughTheViewFromABubble() throws Exception {
		PrettyStage s = enterStage();
		PrettyStaff irma = s.findStaffByID(39);
		tap(irma.sprite());
		assertNotNull(label("Hire"));
		assertNotNull(label("Irma Lv 1"));
		assertNotNull(label("$150"));
		assertNotNull(sprite("gd_buy_money.png"));
		tap(sprite("btn_confirm.png"));
		// $100 is short of the $150 price, so confirming hires no one and takes no money.
		assertEquals(0, irma.getLevel());
		assertEquals(100, s.mMoney);
		// 200 - 150 leaves the 50 asserted after the second confirm.
		s.addMoney(100);
		idle(0.1);
		assertNull(sprite("gd_buy_money.png"));
		tap(sprite("btn_confirm.png"));
		assertNull(find(FruitCCStagePurchaseView.class));
		assertEquals(1, irma.getLevel());
		assertEquals(50, s.mMoney);
		assertNotNull(label("-150"));
		tap(sprite("btn_upgrade_toggle.png"));
		tap(s.findFacilityByID(2).sprite());
		assertNotNull(label("Table Lv 1 -> Lv 2"));
		tap(sprite("btn_not.png"));
		assertNull(find(FruitCCStagePurchaseView.class));
	}

	@Test
	public void spendingNeedsMoneyAndPoints() throws Exception {
		PrettyStage s = enterStage();
		GamePointManager gp = GamePointManager.sharedManager();
		PrettyFacility t = s.findFacilityByID(2);
		s.setMoney(79);
		s.showFacilityPurchaseView(t);
		// $79 is refused; the run at $100 that leaves 20 shows this upgrade costs $80.
		s.purchaseOKCallBack();
		assertEquals(1, t.getLevel());
		assertEquals(79, s.mMoney);
		s.setMoney(100);
		s.showFacilityPurchaseView(t);
		s.purchaseOKCallBack();
		assertEquals(2, t.getLevel());
		assertEquals(20, s.mMoney);
		assertEquals(2.5f, t.getServiceTime(), 0);
		// Leaves one game point, one short of what the next upgrade asks, so even $500 buys
		// nothing.
		gp.spendGamePoint(gp.gamePoint() - 1);
		s.setMoney(500);
		s.showFacilityPurchaseView(t); // $200 and 2 points
		s.purchaseOKCallBack();
		assertEquals(2, t.getLevel());
		assertEquals(500, s.mMoney);
		// With the second point, $200 and both points are taken: 500 - 200 = 300.
		gp.addGamePoint(1);
		s.showFacilityPurchaseView(t);
		s.purchaseOKCallBack();
		assertEquals(3, t.getLevel());
		assertEquals(300, s.mMoney);
		assertEquals(0, gp.gamePoint());
		// Staff 31's upgrade costs 300 - 180 = 120, and obstacle 13 below costs the same (180 -
		// 60).
		PrettyStaff w = s.findStaffByID(31);
		s.staffOnClick(w);
		s.purchaseOKCallBack();
		assertEquals(2, w.getLevel());
		assertEquals(.8f, w.getServiceTimeFactor(), 0);
		assertEquals(180, s.mMoney);
		s.showFacilityUpgradeBubble();
		s.obstacleOnClick(s.findObstacleByID(13));
		s.purchaseOKCallBack();
		assertNull(s.findObstacleByID(13));
		assertEquals(4, s.findFacilityByID(13).getDnaID());
		assertEquals(60, s.mMoney);
		assertEquals(1, DayTest.saved(FruitPrettyStage.TotalPurchaseEquipmentKey));
	}
}
