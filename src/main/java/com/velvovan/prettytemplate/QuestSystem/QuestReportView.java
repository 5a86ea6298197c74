/*
 * Shows an overlay with one quest's description, progress and reward over a centred background,
 * and calls back a target when it closes. showView enables touches and adds the view to the
 * dialogue overlay parent at z 1 << 30. The closed override invokes the stored selector on the
 * target through DialogueView.perform.
 */
package com.velvovan.prettytemplate.QuestSystem;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.DialogueView;
import com.velvovan.prettytemplate.OverlayLayer;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGSize;

public class QuestReportView extends OverlayLayer {
	protected Object mTarget;
	protected String mSelector;

	public QuestReportView(QuestItem quest, Object target, String selector) {
		mTarget = target;
		mSelector = selector;
		CGSize s = GameUnit.getDeviceScreenSize();
		DCSprite bg = new DCSprite("upgrade_bg.png");
		bg.setAnchorPoint(0.5f, 0.5f);
		bg.setPosition(s.width / 2, s.height / 2);
		addChild(bg);
		String[] texts = {quest.desc, quest.getProgressText(), quest.getRewardText()};
		for (int i = 0; i < texts.length; i++) {
			CCLabel_iPhone l = new CCLabel_iPhone(texts[i], TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemDescFont"));
			l.setAnchorPoint(0.5f, 0.5f);
			// The lines stack downward from 60% of the screen height in 10% steps: 0.6, 0.5 and
			// 0.4. z 1 keeps them above the background at z 0.
			l.setPosition(s.width / 2, s.height * (0.6f - 0.1f * i));
			addChild(l, 1);
		}
	}

	public void showView() {
		setIsTouchEnabled(true);
		DialogueView.overlayParent().addChild(this, 1 << 30);
	}

	@Override
	protected void closed() {
		DialogueView.perform(mTarget, mSelector);
	}
}
