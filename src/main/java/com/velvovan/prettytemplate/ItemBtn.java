/*
 * Button that spends one consumable item when touched and shows how many of that item are left. It
 * reads and changes the count through the shared item controller.
 */
package com.velvovan.prettytemplate;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.text.TextFormatManager;

public class ItemBtn extends CCButton {
	protected String mItemKey;
	protected CCLabel_iPhone mCountLabel;

	public ItemBtn(String itemKey, String imageFile) {
		super(imageFile);
		mItemKey = itemKey;
		mCountLabel = new CCLabel_iPhone("0", TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemCostFont"));
		mCountLabel.setAnchorPoint(1f, 0f);
		// Anchor (1,0) at x = content width pins the label's bottom-right corner to the button's
		// bottom-right corner.
		mCountLabel.setPosition(getContentSize().width, 0);
		addChild(mCountLabel, 1);
		setUserInteractionEnabled(true);
		updateItemCountLable();
	}

	public void updateItemCountLable() {
		mCountLabel.setString(String.valueOf(PrettyConsumableItemController.sharedManager().itemCountForKey(mItemKey)));
	}

	public boolean useItem() {
		boolean used = PrettyConsumableItemController.sharedManager().useItem(mItemKey);
		// The label is refreshed even when the item was not used, so a refused attempt still shows
		// the stored count.
		if (used) playClickSound();
		updateItemCountLable();
		return used;
	}

	@Override
	public boolean dcTouchesBegan(MotionEvent event) {
		if (!containsTouch(event)) return false;
		useItem();
		return true;
	}
}
