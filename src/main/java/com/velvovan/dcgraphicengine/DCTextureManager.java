/*
 * Preloads cocos2d textures and sprite-frame sheets on a background thread, reporting progress and
 * completion through NSNotificationCenter. Callers queue file names with the add methods, which
 * ignore duplicates, and then call startPreload. startPreload captures the queue sizes as totals
 * and runs preloadNext on a new thread. Textures are drained before frames. Progress fractions are
 * posted under DCTEXTUREMANAGER_USERINFO_PERCENT. When both queues are empty or STOP is set,
 * queues and counts are reset and the finished notification is posted. The single shared instance
 * comes from sharedManager until releaseManager drops it.
 */
package com.velvovan.dcgraphicengine;

import android.os.Handler;
import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.NoSuchElementException;
import java.util.Vector;

import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class DCTextureManager {
	public static final String DCTextureManagerPreloadProgressNotification = "DCTextureManagerPreloadProgressNotification";
	public static final String DCTextureManagerPreloadDidFinishedNotification = "DCTextureManagerPreloadDidFinishedNotification";
	public static final String DCTEXTUREMANAGER_USERINFO_PERCENT = "DCTEXTUREMANAGER_USERINFO_PERCENT";

	private static DCTextureManager sharedmanager;
	/**
	 * Checked before each item; setting it ends both loops, yet the finish path still clears the
	 * queues and posts the finished notification.
	 */
	public boolean STOP= false;
	
	/**
	 * Pending names; the head is removed only after it loads or after its retries run out.
	 */
	protected Vector<String> mPreloadTextureQueue = new Vector<String>();
	protected Vector<String> mPreloadFrameQueue = new Vector<String>();
	/**
	 * Names added to a cache by the preload loops; the remove methods take names back out.
	 */
	protected Vector<String> mLoadedTexture = new Vector<String>();
	protected Vector<String> mLoadedFrame = new Vector<String>();
	/**
	 * Set while the loops run; the add methods refuse new names while it is true.
	 */
	protected boolean mLoading = false;
	/**
	 * Totals captured at start and used as the progress denominator.
	 */
	protected int mPreloadTextureCount = 0;
	protected int mPreloadFrameCount = 0;
	/**
	 * Both notifications are posted through this handler, so they arrive on the thread that called
	 * startPreload, and that thread needs a Looper for new Handler() to work.
	 */
	protected Handler mThreadHandler;
	
	private DCTextureManager() {}
	
	/**
	 * Created lazily on first call.
	 */
	public static DCTextureManager sharedManager() {
		if (sharedmanager == null)
			sharedmanager = new DCTextureManager();
		return sharedmanager;
	}
	
	public static void releaseManager() {
		sharedmanager = null;
	}

	/** start of texture manager section **/
	public void startPreload() {
		// Must exist before the thread starts, since preloadNext posts through it.
		mThreadHandler = new Handler();
		
		// For example, 8 textures and 12 frames give a total of 20.
		mPreloadTextureCount = mPreloadTextureQueue.size();
		mPreloadFrameCount = mPreloadFrameQueue.size();
		new Thread(new Runnable() {
			public void run() {
				preloadNext();
			}
		}).start();
	}
	
	public void addFileToPreloadTextureQueue(String filename) {
		synchronized (mPreloadTextureQueue) {
			// While loading, the name is rejected with a warning instead of being queued; the
			// contains check keeps each name in the queue only once.
			if (mLoading)
				Log.w("DCTextureManager", "Cannot add "+filename+" to preload queue while loading!");
			else
				if (!mPreloadTextureQueue.contains(filename))
					mPreloadTextureQueue.add(filename);
		}
	}
	
	public void addArrayToPreloadTextureQueue(String[] array) {
		for (int i=0; i<array.length; i++) {
			addFileToPreloadTextureQueue(array[i]);
		}
	}
	
	public void cleanPreloadTextureQueue() {
		mPreloadTextureQueue.clear();
	}
	
	/**
	 * Goes through the cocos2d texture cache, which returns a cached texture or loads the image; a
	 * null name returns null with a warning.
	 */
	public CCTexture2D getTexture(String filename) {
		CCTexture2D texture = null;
		if (filename != null) {
			texture = CCTextureCache.sharedTextureCache().addImage(filename);			
		}
		else
			Log.w("DCTextureManager", "Reload texture called with null filename");
		return texture;
	}
	
	public void removeLoadedTexture(String filename) {
		CCTextureCache.sharedTextureCache().removeTexture(filename);
		mLoadedTexture.remove(filename);
	}
	/** end of texture manager section **/

	/** start of frames manager section **/
	public void addFileToPreloadFrameQueue(String filename) {
		synchronized (mPreloadFrameQueue) {
			if (mLoading)
				Log.w("DCTextureManager", "Cannot add "+filename+" to preload queue while loading!");
			else
				if (!mPreloadFrameQueue.contains(filename))
					mPreloadFrameQueue.add(filename);
		}
	}
	
	public void addArrayToPreloadFramesQueue(String[] array) {
		for (int i=0; i<array.length; i++) {
			addFileToPreloadFrameQueue(array[i]);
		}
	}
	
	public void cleanPreloadFramesQueue() {
		mPreloadFrameQueue.clear();
	}
	
	/**
	 * Only recomputes the frame total and does not start any loading.
	 */
	public void startPreloadFrames() {
		mPreloadFrameCount = mPreloadFrameQueue.size();
	}
	
	/**
	 * Only looks up an already cached frame by name and warns when none is found.
	 */
	public CCSpriteFrame getFrame(String filename) {
		CCSpriteFrame frame = null;
		if (filename != null)
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(filename);
		if (frame == null)
			Log.w("DCTextureManager", "Frame is null on frame reload");
		return frame;
	}
	
	public void removeLoadedFrame(String key) {
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrame(key);
		mLoadedFrame.remove(key);
	}
	
	/** end of frames manager section **/
	
	
	/** section of preloading used for both textures and frames **/
	@SuppressWarnings("deprecation")
	protected void preloadNext() {
		float fPercent;
		float oldFPercent;
		boolean fault;
		int retry_count = 0;
		// Fraction already done; with 8 textures and 12 frames, after 3 textures it is
		// (8-5+12-12)/20 = 0.15.
		oldFPercent = fPercent = (float)(mPreloadTextureCount - mPreloadTextureQueue.size() + 
				mPreloadFrameCount - mPreloadFrameQueue.size())/
				(mPreloadTextureCount + mPreloadFrameCount);
		while (mPreloadTextureQueue.size() > 0 && !this.STOP) {
			mLoading = true;
			
			fault = false;
			try {
				// The head is read but not removed here. A NullPointerException marks a fault, so
				// the same item is retried, and once retry_count exceeds 5 it is dropped anyway.
				CCTextureCache.sharedTextureCache().addImage(mPreloadTextureQueue.firstElement());
				mLoadedTexture.add(mPreloadTextureQueue.firstElement());
			} catch (NoSuchElementException e) {
				// If element is not found, ignore and continue
				e.printStackTrace();
			} catch (NullPointerException e) {
				fault = true;
				retry_count++;
			}
			
			if (!fault || retry_count > 5) {
				synchronized (mPreloadTextureQueue) {
					try {
						mPreloadTextureQueue.removeElementAt(0);
					} catch (ArrayIndexOutOfBoundsException e) { }
					
					fPercent = (float)(mPreloadTextureCount - mPreloadTextureQueue.size()+
						(mPreloadFrameCount - mPreloadFrameQueue.size()))/
						(mPreloadTextureCount + mPreloadFrameCount);
					// Reports only after a gain of at least 0.05 or at completion. With 10 items
					// each step adds 0.1, so every item is reported; with 100 items about every
					// fifth item is.
					if (fPercent - oldFPercent >= 0.05 || fPercent == 1.0f) {
						oldFPercent = fPercent;
						updatePreloadProgress(fPercent);
					}
				}
			}
			// Gives other threads a turn between items.
			Thread.yield();
		}
		// Frames are loaded after textures, and progress continues from the texture share already
		// done.
		while (mPreloadFrameQueue.size() > 0 && !this.STOP) {
			mLoading = true;
			
			fault = false;
			try {
				CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(mPreloadFrameQueue.firstElement());
				mLoadedFrame.add(mPreloadFrameQueue.firstElement());
			} catch (NoSuchElementException e) {
				// If element is not found, ignore and continue
				e.printStackTrace();
			} catch (NullPointerException e) {
				fault = true;
				retry_count++;
			}
			
			if (!fault || retry_count > 5) {
				synchronized (mPreloadFrameQueue) {
					// Exits the loop if the queue was emptied meanwhile, for example by
					// cleanPreloadFramesQueue.
					if (mPreloadFrameQueue.size() > 0)
						mPreloadFrameQueue.removeElementAt(0);
					else
						break;
					
					fPercent = (float)(mPreloadTextureCount - mPreloadTextureQueue.size()+
						(mPreloadFrameCount - mPreloadFrameQueue.size()))/
						(mPreloadTextureCount + mPreloadFrameCount);
					if (fPercent - oldFPercent >= 0.05 || fPercent == 1.0f) {
						oldFPercent = fPercent;
						updatePreloadProgress(fPercent);
					}
				}
			}
			Thread.yield();
		}
		// Resets state so the next startPreload begins fresh, then posts the finished notification
		// through the handler.
		mLoading = false;
		mPreloadTextureCount = 0;
		mPreloadFrameCount = 0;
		mPreloadTextureQueue.removeAllElements();
		mPreloadFrameQueue.removeAllElements();
		mThreadHandler.post(new Runnable() {
			public void run() {
				NSNotificationCenter.defaultCenter().postNotification(DCTextureManagerPreloadDidFinishedNotification, DCTextureManager.this, null);
			}
		});
	}
	
	protected void updatePreloadProgress(final float fPercent) {
		// The fraction captured here is what listeners receive, on the handler's thread.
		mThreadHandler.post(new Runnable() {
			public void run() {
		    	// The share done when it was triggered: the counts are reset once loading ends.
		    	NSMutableDictionary userinfo = new NSMutableDictionary();
		    	userinfo.setObject(new NSNumber(fPercent), DCTEXTUREMANAGER_USERINFO_PERCENT);
				NSNotificationCenter.defaultCenter().postNotification(DCTextureManagerPreloadProgressNotification, DCTextureManager.this, userinfo);
			}
		});
	}
	/** end of section of preloading used for both textures and frames **/
}
