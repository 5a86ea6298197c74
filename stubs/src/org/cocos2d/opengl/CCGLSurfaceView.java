// Stand-in for the cocos2d-android engine: the view the director runs in; draws nothing, passes touches on.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
	public CCGLSurfaceView(Context c) { super(c); }
	@Override public boolean onTouchEvent(MotionEvent e) {
		CCDirector.sharedDirector().onTouchEvent(e);
		return true;
	}
}
