/*
 * Connects the game's root activity to Muneris messages and to Facebook session callbacks.
 * Incoming Muneris messages go through onMessagesReceived: credit messages become a dialog plus
 * added points and may store a loyalty level, and text messages become dialogs. The Facebook
 * button either confirms a logout or requests access, showing a welcome dialog first until the
 * first-time bonus is earned. When the session is ready, onFbReady stores the shared static
 * facebook instance, grants the one-time bonus, posts to the wall, saves the profile picture and
 * posts a notification so the settings icon refreshes. Logout clears the instance and posts the
 * same notification.
 */
package com.dalmevia.GarfieldDiner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.utilities.Utilities;
import com.facebook.android.Facebook;
import com.tapjoy.TapjoyConnect;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;

import muneris.android.core.Muneris;
import muneris.android.core.messages.CreditsMessage;
import muneris.android.core.messages.Message;
import muneris.android.core.messages.MessageType;
import muneris.android.core.messages.TextMessage;
import muneris.android.facebook.FacebookListener;
import muneris.android.social.Social;

import org.json.JSONObject;

public class GarfieldDinerActivity extends RootActivity implements FacebookListener{
    ProgressDialog dialog;
    Handler mHandler;
    
    public static final String hasEarnedFBCreditsNotification = "hasEarnedFBCreditsNotification";
	public static final String updateFacebookProfilePictureNotification = "updateFacebookProfilePictureNotification";
	public static final String updateFacebookSettingIconNotification = "updateFacebookSettingIconNotification";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so whatever it sets up is already in place when the parent's
		// creation code runs.
		FruitGameSetting.init(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBannerLoaded(View banner) {
		// The position is set before the parent handles the banner, so the parent sees bottom
		// alignment.
		setBannerPosition(RelativeLayout.ALIGN_PARENT_BOTTOM);
		super.onBannerLoaded(banner);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		checkEarnRatingPoint();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		checkEarnRatingPoint();
	}

	@Override
	public void onRestart(){
		super.onRestart();
		checkEarnRatingPoint();
	}

	public void checkEarnRatingPoint(){
	}

	@Override
	public void onMessagesReceived(List<Message> messages) {

        // Clears the shared callingAPI flag as soon as any batch arrives, even an empty one.
        callingAPI.set(false);
        
		Log.i("Muneris", "onMessagesReceived");
		for (Message msg : messages) {
			
			if(msg.getType()== MessageType.Credits){
				int points =  ((CreditsMessage)msg).getCredits();

				Log.i("Muneris", "Credits Msg : " + points);
				String msgReason;
				// A zero or negative amount shows only the reason; a positive one appends a gain
				// line, so 20 credits shows the reason, a blank line, then "You have gained 20"
				// and the plural point name. addPoints runs in both cases.
				if(points <= 0){
					msgReason = ((CreditsMessage)msg).getReason();
				}else{
					msgReason = ((CreditsMessage)msg).getReason() + "\n\nYou have gained " + points +" " + GameSetting.GAMEPOINT_PLURALNAME;
				}
				showMsgDailog(msgReason);
				addPoints(points);
				
				// Loyalty data in the body is only looked at while the daily loyalty bonus has not
				// been earned.
				if(!FruitPrettyManager.hasEarnedLoyaltyDailyBonus()){
					Log.i("Cargo", "Muneris cargo message received");
					
					if(((CreditsMessage)msg).getBody().has("cargo")){
						// optInt yields 0 when "userLoyalty" is absent, and the greater-than-zero
						// check below treats that as no loyalty.
						int loyalty = ((CreditsMessage)msg).getBody().optJSONObject("cargo").optInt("userLoyalty");
						Log.i("Cargo User loyalty", "" + loyalty);

						// Requiring a change from the stored level means a repeated message with
						// the same level does not show the welcome dialog again.
						if(loyalty>0 && FruitPrettyManager.getPlayerLoyalty()!=loyalty){
							Log.i("Cargo User loyalty", "inside loyalty");
							FruitPrettyManager.setPlayedOtherVersion();
							FruitPrettyManager.setPlayerLoyalty(loyalty);
							
				    		// The dialog is built and shown from a runnable posted to the UI
				    		// thread of the shared activity.
				    		NSObject.sharedActivity.runOnUiThread(new Runnable() {
				            	public void run() {
				                	AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
				                	String msg = Localization.localizingLabel("LOYALTY_WELCOME_DESCRIPTION");
				                	builder.setTitle(Localization.localizingLabel(""))
				                	.setMessage(msg)
				                	.setCancelable(false)
				               		.setNeutralButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {

				               			@Override
										public void onClick(DialogInterface dialog, int id) {
				               				dialog.cancel();
				               			}
				               		});
				                    AlertDialog alert = builder.create();
				                    alert.show();
				            	}
				    		});
				
						}
					}
				}
			}
			
			if(msg.getType()== MessageType.Text){
				String text = ((TextMessage)msg).getText();
				// Null or empty text is skipped, so no blank dialog appears.
				if(text != null && !text.equals("")){
					showMsgDailog(text);
					Log.i("Muneris", "Text msg: " + text);
				}
			}
		}
	}

    /**
     * Posts an Open Graph action to "me/<namespace>:<action>" with one parameter keyed by
     * object_name holding object_url. For example, namespace "ns", action "cook" and object "dish"
     * POST to me/ns:cook with dish set to the URL. The Muneris event is logged only after the
     * request returns. Without a session it only logs, and IO errors are printed and swallowed.
     */
    public void FBOpenGraphRequest(String app_namespace, String action, String object_name, String object_url){
		Bundle params = new Bundle();
		params.putString(object_name, object_url);

		try {
			if(facebook == null){
				Log.i("fb","null");
			}else{
				String re = facebook.request("me/" + app_namespace + ":" + action, params, "POST");
				Log.i("fb response", re);
				
				HashMap<String, String> para = new HashMap<String, String>();
			    
				para.put("og action", action);
				para.put("og object", object_name);
				Muneris.logEvent("Facebook Open Graph", para);
			}
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }
    
    @Override
    public void FBbuttonOnClick() {
		// When logged in but the facebook instance is null, nothing happens. When not logged in,
		// access is requested, directly once the first-time bonus is earned and otherwise after
		// the welcome dialog's OK.
		if (isFbLoggedIn()) {
			if (facebook != null) {
				// ask user if he want to logout, show login logout dialog here
				NSObject.sharedActivity.runOnUiThread(new Runnable() {
					public void run() {
		                AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
		                String msg = Localization.localizingLabel("FB_LOGOUT_CONFIRM");
		                builder.setTitle(Localization.localizingLabel(""))
		                .setMessage(msg)
		               .setCancelable(true)
		               .setPositiveButton(Localization.localizingLabel("LOGOUT_FACEBOOK"), new DialogInterface.OnClickListener() {
		            	   public void onClick(DialogInterface dialog, int id) {
		            		   Social.fbLogout(GarfieldDinerActivity.this, GarfieldDinerActivity.this);
		            	   }
		               })
		               .setNegativeButton(Localization.localizingLabel("Cancel"), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		                AlertDialog alert = builder.create();
		                alert.show();
					}
				});
			}
		} else {
			NSObject.sharedActivity.runOnUiThread(new Runnable() {
				public void run() {
					if(!FruitPrettyManager.hasEarnedFBFirstTimeBonus()){
			            AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
			            String msg = Localization.localizingLabel("FACEBOOK_WELCOME");
			            builder.setTitle(Localization.localizingLabel(""))
			            .setMessage(msg)
			           .setCancelable(true)
			           .setNeutralButton(Localization.localizingLabel("OK"), new DialogInterface.OnClickListener() {
			        	   public void onClick(DialogInterface dialog, int id) {
			        		   dialog.cancel();
							   Social.fbAccess(GarfieldDinerActivity.this, GarfieldDinerActivity.this);
			        	   }
			           });
			            AlertDialog alert = builder.create();
			            alert.show();
					}else{
						Social.fbAccess(GarfieldDinerActivity.this, GarfieldDinerActivity.this);
					}
				}
			});
		}
	}

	/**
	 * Synchronized on the activity so two concurrent calls cannot both pass the earned check.
	 * Exactly 30 points are added once, the bonus is marked earned, and listeners are then
	 * notified.
	 */
	private synchronized void earnFacebookFirstTimeAccessBonus(){
		if(!FruitPrettyManager.hasEarnedFBFirstTimeBonus()){
			GamePointManager.sharedManager().addGamePoint(30);
			FruitPrettyManager.setFBFirstTimeBonusEarned();
        	NSNotificationCenter.defaultCenter().postNotification(hasEarnedFBCreditsNotification, this, null);
		}
	}
	
    @Override
    public void newsFeedPostToMyWallPopUp(Facebook facebook) {
		Bundle params = new Bundle();
		params.putString("name", "I'm playing Garfield's Diner Hawaii!");
		params.putString("link", "https://play.google.com/store/apps/details?id=com.bririfen.google.GarfieldsDinerHawii");
		params.putString("caption", "Come and join with me!");
		params.putString("picture", "http://images.example/og/content/GarfieldDinerHawaiiFBIcon.jpeg");
		params.putString("description", "Running a diner with Garfield and friends! It's free! Download now!");

		try {
			facebook.request("me/feed", params, "POST");
			Log.i("fb", "post to wall");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
    /**
     * Requests the "me" object and reads its "id". This throws a NullPointerException when there
     * is no session, or a JSON exception when "id" is missing.
     */
    public static String getFacebookId() throws Exception{
    	return new JSONObject(facebook.request("me")).getString("id");
    }
    
    public static boolean hasFacebookInstance(){
    	return facebook!=null;
    }
    
    public static Facebook getFacebookInstance(){
    	return facebook;
    }
    
	@Override
	public void updateProfilePicture() {
		try{
			Bitmap profilePicture = Utilities.getBitmapFromWeb("https://graph.facebook.com/"+getFacebookId()+"/picture");
			Log.i("fb", "Download ProfilePicture Success");
			Utilities.saveBitmap(profilePicture,"fbProfilePicture");
		}catch(Exception e){
			Log.i("fb", "Download ProfilePicture fail");
			Log.i("fb", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	public void onFbReady(Facebook facebook) {
		Log.i("FB", "Ready");
		// Stored first because getFacebookId, reached through updateProfilePicture, reads this
		// static field.
		GarfieldDinerActivity.facebook = facebook;
		earnFacebookFirstTimeAccessBonus();
		newsFeedPostToMyWallPopUp(facebook);
		// track facebook login event
		RootActivity.actionComplete("TJ_FB_LOGIN");
		TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_FB_LOGIN_ACTION_ID");

		// Runs synchronously, so the picture is already saved when the icon notification below
		// goes out.
		updateProfilePicture();
		
        NSNotificationCenter.defaultCenter().postNotification(updateFacebookSettingIconNotification, this, null);
		Log.i("fb", "update FB Icon sent");
	}

	@Override
	public void onFbUserCancel(Facebook facebook) {
		Log.i("FB", "Cancel");
	}

	@Override
	public void onFbLogout(Facebook facebook) {
		Log.i("FB", "Logout");
		// Once cleared, hasFacebookInstance returns false and getFacebookId fails.
		GarfieldDinerActivity.facebook = null;
        NSNotificationCenter.defaultCenter().postNotification(updateFacebookSettingIconNotification, this, null);
	}

	@Override
	public void onFbError(Facebook facebook) {
		Log.i("FB", "Error");
	}
}
