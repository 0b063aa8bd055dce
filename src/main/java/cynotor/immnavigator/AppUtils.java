/*
 * Static helpers shared across the app: OAuth access-token refresh, caching received conversation
 * payloads on external storage, fixing screen orientation, dialogs and a toast, and picking a
 * last-known location. getAccessToken checks the stored expiry and, when a refresh is due, goes
 * through requestAccessToken and postTokenRequest before writing the new token back. cacheRecent
 * and cacheConversationItem hold lock while they change actv5.pendingList and actv5.statusMap.
 * They keep each list to twenty entries whose counts cycle from 0 to 19 and also name the files
 * written. Every dialog builder wraps its context with themedContext.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Surface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class AppUtils {
	
	
	/**
	 * Monitor for both cache methods. As an interned literal it is shared with any code that
	 * synchronizes on the same text, and reassigning this non-final field would let the two
	 * methods lock different objects.
	 */
	static String lock = "conversationlock";

	// OAuth client of the app; GoogleOAuth2Activity signs in with the same pair.
	static final String CLIENT_ID="YOUR_CLIENT_ID";
	static final String CLIENT_SECRET="YOUR_CLIENT_SECRET";
	
	
	
	/**
	 * Rounds half away from zero, since a plain cast truncates toward zero: 3 at scale 1.5 gives
	 * 4.5 + 0.5 = 5, and -3 gives -4.5 - 0.5 = -5.
	 */
	static int scaleRound(int value, float scale){
	    return value >= 0 ? (int) (value * scale + 0.5f) : (int) (value * scale - 0.5f);
	}
	
	
	/**
	 * Returns the stored access token, refreshing it first when force is set or now is within five
	 * minutes of the expiry. Slot 0 is read as the access token, slot 2 as the refresh token and
	 * slot 3 as the expiry in epoch milliseconds; if the refresh fails, the old token is returned.
	 */
	protected static String getAccessToken(Context context, boolean force){
		final SharedPreferences settings = context.getSharedPreferences("im_auth", Context.MODE_PRIVATE);
		
		TokenStore tokenStore = new TokenPreferenceStore(settings);
		
		String tokens[] = tokenStore.getEntries();
		
		
		String refreshToken=tokens[2];
		String accessToken = tokens[0];
		String expiryTime = tokens[3];
		
		// A missing or non-numeric expiry leaves time at 0, so the check below forces a refresh.
		long time = 0;
		
		try{
		time = Long.parseLong(expiryTime);
		}catch(Exception e){
			
		}
		
		
		// The margin is 300000 ms: an expiry of 1000000 refreshes from 700000 onward.
		if(System.currentTimeMillis()>= (time - (5 * 60 * 1000))  || force ){
			String json = null;
			try {
				// On failure json stays null, the JSONObject constructor below throws, and the
				// catch leaves the old token in place.
				json = requestAccessToken(refreshToken);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			
			try{
				
				JSONObject obj = new JSONObject(json);
				
				accessToken = obj.getString("access_token");
				// expires_in is in seconds: 3600 gives now plus 3600000 ms.
				long expireDate = System.currentTimeMillis() + (obj.getLong("expires_in") * 1000);
				
				// Only slots 0 and 3 change, so the refresh token is written back as it was read.
				tokens[0] = accessToken;
				tokens[3] = expireDate + "";
				tokenStore.setEntries(tokens);
				
				
				// The token is also copied under lastpassword in the im_navigator preferences;
				// commit writes synchronously.
				final SharedPreferences settings2 = context.getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor = settings2.edit();
				editor.putString("lastpassword",tokens[0]);
				editor.commit();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return accessToken;
	}

	
	/**
	 * Builds a refresh_token grant body from the app's client pair and the given token, and
	 * returns the raw response text; failures propagate as IOException.
	 */
	public static String requestAccessToken(String refreshToken) throws IOException {
	    String data = "client_id="+CLIENT_ID+"&client_secret="+
	    CLIENT_SECRET+"&refresh_token=" + refreshToken + "&grant_type=refresh_token";
	    return postTokenRequest(data);
	}

	/** Posts a form body to the token endpoint; CodeExchangeTask posts the sign-in's code here. */
	static String postTokenRequest(String data) throws IOException {
	    URLConnection urlConn = new URL("https://accounts.google.com/o/oauth2/token").openConnection();
	    // setDoOutput must come before getOutputStream, which otherwise throws; it also makes the
	    // HTTP request a POST.
	    urlConn.setDoInput(true);
	    urlConn.setDoOutput(true);
	    OutputStream os = urlConn.getOutputStream();
	    
	    os.write(data.getBytes());
	    os.close();

	    // An HTTP error status makes this call throw IOException, so error bodies are not returned
	    // to the caller.
	    InputStream in = urlConn.getInputStream();
	    ByteArrayOutputStream out = new ByteArrayOutputStream(10000);

	    byte[] buffer = new byte[10000];

	    
	    for (int count; (count = in.read(buffer)) != -1;) 
		{ 
	    	if (count > 0) 
	    	{ 
	    		    out.write(buffer, 0, count); 
	        } 
		} 
	    in.close();

	    
	    byte[] response = out.toByteArray();
	    String text = new String(response, "UTF-8");
	    
	    return text;
	}
	
	
	/**
	 * Appends an entry for jid, with its roster name and address, to actv5.pendingList and returns
	 * its label. With encoded non-null, the Base64-decoded bytes go to IMM/recent/<count> and the
	 * label becomes recent/<count>; otherwise no file is written and the label is not set here.
	 * Any exception is printed and null is returned.
	 */
	static String cacheRecent(String time, String jid, String encoded){
		synchronized (lock) {
		try {
			ArrayList<UserStatus> list = actv5.pendingList;
			if(list.size()>0){
				// At twenty entries the oldest is evicted and its file deleted. With counts 0 to
				// 19 in order, the head has count 0 and the next index is (19 + 1) % 20 = 0, so
				// the freed name is the one about to be rewritten.
				if(list.size()>19){
					UserStatus status =list.remove(0);
					MessageDigest md = MessageDigest.getInstance("SHA1");
					
					
					String tmpFileName = status.getCount()+"";
					File tmpFile = new File (Environment.getExternalStorageDirectory(),"IMM/recent/"+tmpFileName);
					if(tmpFile.exists()){
						tmpFile.delete();
					}
				}
				
				Calendar cal = Calendar.getInstance();
				
				int index = (list.get(list.size()-1).getCount()+1)%20;
				
				if(encoded!=null){
					UserStatus status = new UserStatus(false, time, cal);
					status.setDetail(jid);
					// A jid missing from actv5.rosterMap leaves c null, so the next line throws
					// and null is returned, after any eviction above.
					Contact c=actv5.rosterMap.get(jid);
					status.setCode(c.getName());
					status.setExtra(c.getAddress());
					status.setCount(index);
					
					
					// mkdir makes one level only, so IMM is created before recent.
					File extDir = new File(Environment.getExternalStorageDirectory(), "IMM");
					if(!extDir.exists()){
						extDir.mkdir();
					}
					
					File d = new File(extDir,"recent");
					
					if(!d.exists()){
						d.mkdir();
					}
					
					File file = new File(d,status.getCount()+"");
					
					FileOutputStream fos = new FileOutputStream(file);
					
					try {
						fos.write(Base64.decode(encoded.toCharArray()));
					} finally {
						fos.close();
					}
					
					status.setLabel("recent/"+status.getCount());
					list.add(status);
					
					
					return status.getLabel();
					
					
				}else{
					UserStatus status = new UserStatus(false, time, cal);
					status.setDetail(jid);
					Contact c=actv5.rosterMap.get(jid);
					status.setCode(c.getName());
					status.setExtra(c.getAddress());
					status.setCount(index);
					list.add(status);
					return status.getLabel();
				}
			}else{
				// This is the same list object as above; it is empty here, so the first entry gets
				// count 0.
				ArrayList<UserStatus> list2 = actv5.pendingList;
				
				Calendar cal = Calendar.getInstance();
				
				
				if(encoded!=null){
					UserStatus status = new UserStatus(false, time, cal);
					status.setDetail(jid);
					Contact c=actv5.rosterMap.get(jid);
					status.setCode(c.getName());
					status.setExtra(c.getAddress());
					status.setCount(0);
					
					
					File extDir = new File(Environment.getExternalStorageDirectory(), "IMM");
					if(!extDir.exists()){
						extDir.mkdir();
					}
					
					File d = new File(extDir,"recent");
					
					if(!d.exists()){
						d.mkdir();
					}
					
					File file = new File(d,status.getCount()+"");
					
					FileOutputStream fos = new FileOutputStream(file);
					
					try {
						fos.write(Base64.decode(encoded.toCharArray()));
					} finally {
						fos.close();
					}
					
					status.setLabel("recent/"+status.getCount());
					
					list2.add(status);
					
					return status.getLabel();
				}else{
					UserStatus status = new UserStatus(false, time, cal);
					status.setDetail(jid);
					Contact c=actv5.rosterMap.get(jid);
					status.setCode(c.getName());
					status.setExtra(c.getAddress());
					status.setCount(0);
					list2.add(status);
					
					return status.getLabel();
				}
			}
				
			
		} catch (Exception e) {	
			e.printStackTrace();
		}
		}
		return null;
	}

	
	/**
	 * Per-contact form of cacheRecent: entries go to jid's list in actv5.statusMap, which is
	 * created and stored with the first item, and each entry records is_send. Files go to
	 * IMM/<digest>/<count>, where digest is the hexadecimal SHA-1 of jid, with the label
	 * <digest>/<count> when encoded is non-null. Any exception is printed and null is returned.
	 */
	static String cacheConversationItem(String time, String jid, String encoded, boolean is_send){
		
		synchronized (lock) {
		try {
			ArrayList<UserStatus> list = actv5.statusMap.get(jid);	
			
			if(list!=null){
				
				if(list.size()>19){
					UserStatus status =list.remove(0);
					MessageDigest md = MessageDigest.getInstance("SHA1");
					// BigInteger reads the digest as signed, so the hex may start with '-' and
					// loses leading zeros. All three branches derive it the same way, which keeps
					// the deleted, written and labelled paths in one directory.
					byte[] buf = md.digest(jid.getBytes());
					BigInteger bi = new BigInteger(buf);
					String digest = bi.toString(16);
					
					String tmpFileName = status.getCount()+"";
					File tmpFile = new File (Environment.getExternalStorageDirectory(),"IMM/"+digest+"/"+tmpFileName);
					if(tmpFile.exists()){
						tmpFile.delete();
					}
				}
				
				Calendar cal = Calendar.getInstance();
				
				int index = (list.get(list.size()-1).getCount()+1)%20;
				
				if(encoded!=null){
					UserStatus status = new UserStatus(is_send, time, cal);
					status.setCount(index);
					
					
					MessageDigest md = MessageDigest.getInstance("SHA1");
					byte[] buf = md.digest(jid.getBytes());
					BigInteger bi = new BigInteger(buf);
					String digest = bi.toString(16);
					
					File extDir = new File(Environment.getExternalStorageDirectory(), "IMM");
					if(!extDir.exists()){
						extDir.mkdir();
					}
					
					File d = new File(extDir,digest);
					
					if(!d.exists()){
						d.mkdir();
					}
					
					File file = new File(d,status.getCount()+"");
					
					FileOutputStream fos = new FileOutputStream(file);
					
					try {
						fos.write(Base64.decode(encoded.toCharArray()));
					} finally {
						fos.close();
					}
					
					status.setLabel(digest+"/"+status.getCount());
					list.add(status);
					
					
					return status.getLabel();
					
					
				}else{
					UserStatus status = new UserStatus(is_send, time, cal);
					status.setCount(index);
					list.add(status);
					
					
					return status.getLabel();
				}
			}else{
				// The new list enters actv5.statusMap only after its first entry is added, so an
				// earlier failure leaves jid unmapped.
				ArrayList<UserStatus> list2 = new ArrayList<UserStatus>();
				
				
				Calendar cal = Calendar.getInstance();
				
				
				if(encoded!=null){
					UserStatus status = new UserStatus(is_send, time, cal);
					status.setCount(0);
					
					
					MessageDigest md = MessageDigest.getInstance("SHA1");
					byte[] buf = md.digest(jid.getBytes());
					BigInteger bi = new BigInteger(buf);
					String digest = bi.toString(16);
					
					File extDir = new File(Environment.getExternalStorageDirectory(), "IMM");
					if(!extDir.exists()){
						extDir.mkdir();
					}
					
					File d = new File(extDir,digest);
					
					if(!d.exists()){
						d.mkdir();
					}
					
					File file = new File(d,status.getCount()+"");
					
					FileOutputStream fos = new FileOutputStream(file);
					
					try {
						fos.write(Base64.decode(encoded.toCharArray()));
					} finally {
						fos.close();
					}
					
					status.setLabel(digest+"/"+status.getCount());
					list2.add(status);
					
					
					actv5.statusMap.put(jid, list2);
					
					return status.getLabel();
				}else{
					UserStatus status = new UserStatus(is_send, time, cal);
					status.setCount(0);
					list2.add(status);
					
					actv5.statusMap.put(jid, list2);
					return status.getLabel();
				}
			}
			
		} catch (Exception e) {	
			e.printStackTrace();
		}
		}
		return null;
	}
	
	
	
	
	/**
	 * Locks the activity to the orientation the screen has now. Rotation alone cannot tell
	 * landscape from portrait on devices whose natural orientation differs, so it is paired with
	 * whether the display is wider than tall. Both are read with getRotation and getSize where the
	 * API level allows, and with the older calls otherwise. Exceptions are swallowed, leaving the
	 * orientation as it was.
	 */
	public static void setOrientationFromRotation(Activity a) {
		try {
			int rotation;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO){
				rotation= a.getWindowManager().getDefaultDisplay().getRotation();
			}else {
				rotation = a.getWindowManager().getDefaultDisplay().getOrientation();
			}
			boolean is_landscape = false;
			
			if(Build.VERSION.SDK_INT >=13){
				Point size = new Point(0,0);
				a.getWindowManager().getDefaultDisplay().getSize(size);
				is_landscape = (size.x > size.y);
			}else{
				is_landscape = a.getWindowManager().getDefaultDisplay().getWidth() > a
						.getWindowManager().getDefaultDisplay().getHeight();
			}

			
			// For example, ROTATION_90 requests LANDSCAPE on a wide display and REVERSE_PORTRAIT
			// on a tall one; below API 8 each reverse choice falls back to its plain form.
			switch (rotation) {
				case Surface.ROTATION_0:
					if (is_landscape) {
						a.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						a.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
					
					case Surface.ROTATION_90:
						if (is_landscape) {
							a.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						} else {
							if (Build.VERSION.SDK_INT >= 8){
								// Reverse portrait is only used on SDK 8 and above.
								a.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							}else{
								a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
						break;
					case Surface.ROTATION_180:
						if (is_landscape) {
							if(Build.VERSION.SDK_INT >= 8){
								// Reverse landscape is only used on SDK 8 and above.
								a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}else{
								a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
						} else {
							if (Build.VERSION.SDK_INT >= 8){
								a.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							}else{
								a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}
						}
						break;
					case Surface.ROTATION_270:
						if (is_landscape) {
							if(Build.VERSION.SDK_INT >= 8){
								a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}else{
								a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}
						} else {
							a.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						}
						break;
			}
			
		} catch (Exception e) {
							
			
		}
	}
	
	
	
	
	/**
	 * Disconnects and drops the session, resets and clears the roster singleton, then restarts
	 * actv5 with reconnect set to true. actv5.session must be non-null, because disconnect is
	 * called on it without a check.
	 */
	static void reconnect(Context context){
		actv5.session.disconnect();
		actv5.session=null;
		RosterList.reset();
		RosterList.instance=null;
		Intent i = new Intent();
		i.putExtra("reconnect",true);
		i.setClassName("cynotor.sn.immnavigator", actv5.class.getName());
		context.startActivity(i);
	}
	
	
	/**
	 * Hands the location and the last stored user id to a LocationMailRunnable on a new thread; a
	 * null location starts nothing.
	 */
	public static void uploadLocation(Context context, Location location){
		final SharedPreferences settings = context.getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		String userId = settings.getString("lastuserid", "");
		
		if(userId.indexOf("@")==-1){
			userId+="@gmail.com";
		}
		
		
		if(location!=null){
			new Thread(new LocationMailRunnable(context,location, userId)).start();
		}
	}
	
	
	
	/**
	 * From API 11 the context is wrapped in CustomTheme5; older releases get it unchanged.
	 */
	public static Context themedContext(Context context){
		
		Context themedContext = context;
		
		if (android .os.Build.VERSION.SDK_INT >= 11){
			themedContext = new ContextThemeWrapper(context,R.style.CustomTheme5);	
		}
		
		return themedContext;
	}
	
	
	
	
	/**
	 * Differs from showAlert only in giving the close button a FinishOnCancelListener built on the
	 * context.
	 */
	static void showMessageDialog(Context context, String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext(context));
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true).setPositiveButton(context.getResources().getString(R.string.ALERT_CLOSE), new FinishOnCancelListener(context));
		
			builder.create().show();
	}
	
	
	
	
	static void showAlert(Context context, String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext(context));
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true).setPositiveButton(context.getResources().getString(R.string.ALERT_CLOSE), new CancelClickListener());
		
		builder.create().show();
	}
	
	
	
	/**
	 * Adds a report button that hands report to a LoginErrorReportListener. The message is a
	 * CharSequence, so links in styled text can be made clickable below.
	 */
	static void showReportDialog(Context context, String title,final CharSequence message, String report){
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext(context));
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true)
		
		
		.setPositiveButton(context.getResources().getString(R.string.ALERT_CLOSE), new CancelClickListener())
		.setNegativeButton(context.getResources().getString(R.string.ALERT_REPORT), new LoginErrorReportListener(context,report));
		final AlertDialog alert = builder.create();
		try{
		alert.show();
		// The message view exists only once the dialog is shown, so links are enabled after show;
		// failures here, including one from show, are swallowed.
		final TextView textView = (TextView) alert.findViewById(android.R.id.message);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		}catch(Exception e){
			
		}
		
	}
	
	
	/**
	 * Shows a long toast with a custom view: the avatar, then a column with the bold name and a
	 * colon, a one-pixel separator and the message. Margins are raw pixels.
	 */
	static void showAvatarToast(Context context, String name, String b64, String msg){
		
		LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		textLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		ImageView avatarView = new ImageView(context);
		// A decode failure leaves buffer empty, so decodeByteArray returns null and the default
		// avatar is used, as for a null b64.
		if (b64!=null){
			byte[] buffer = new byte[0];
            try {
                    buffer = Base64.decode(b64.toCharArray());
            } catch (Exception e) {

                    e.printStackTrace();
            }
            Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            if(bm!=null){
            	// The avatar is scaled to 32 pixels tall, keeping its proportions: a 128 by 64
            	// image gets factor 32 / 64 = 0.5 and becomes 64 by 32.
            	float desiredHeight = 32;
        		float factor = desiredHeight / bm.getHeight();
        		Matrix matrix = new Matrix();
        		matrix.postScale(factor, factor);
    		
        		 bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        		 avatarView.setImageBitmap(bm);
            }else{
            	avatarView.setImageResource(R.drawable.avatar_mini);
            }
		}else{
			avatarView.setImageResource(R.drawable.avatar_mini);
		}
		
		ImageView separator = new ImageView(context);
		separator.setBackgroundColor(0x5affffff);
		
		TextView nameView = new TextView(context);
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		nameView.setText(name + " :");
		nameView.setTextColor(Color.LTGRAY);
		TextView messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setText(msg);
		
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameParams.topMargin = 5;
		nameParams.rightMargin = 5;
		nameParams.leftMargin = 10;
		nameParams.bottomMargin = 0;
		
		nameView.setLayoutParams(nameParams);
		
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		separatorParams.rightMargin = 5;
		separatorParams.leftMargin = 10;
		separatorParams.bottomMargin = 5;
		separator.setAlpha(90);
		separator.setLayoutParams(separatorParams);
		
		
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.rightMargin = 5;
		messageParams.leftMargin = 10;
		messageParams.bottomMargin = 5;
		
		messageView.setLayoutParams(messageParams);
		
		LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		avatarParams.topMargin = 5;
		avatarParams.rightMargin = 5;	
		
		avatarView.setLayoutParams(avatarParams);
		
		
		
		textLayout.addView(nameView);
		textLayout.addView(separator);
		textLayout.addView(messageView);
		
		layout.addView(avatarView);
		layout.addView(textLayout);
		
		layout.setBackgroundResource(android.R.drawable.toast_frame);
		
		// makeText supplies only the context and duration; setView replaces its default view and
		// text.
		Toast toast = Toast.makeText(context, "xxx", Toast.LENGTH_LONG);
		
		toast.setView(layout);
		
		toast.show();
		
		
	}
	
	
	
	/**
	 * Shows a non-cancelable dialog built from the ALERT_LR strings. Its Grant and Block buttons
	 * go to GrantClickListener and BlockClickListener for jid. A Portuguese default locale
	 * prefixes the message with "O ".
	 */
	static void showLocationRequestDialog(String jid, Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext(context));
		builder.setTitle(context.getResources().getString(R.string.ALERT_LR_TITLE));
		if (Locale.getDefault().getLanguage().equals("pt")){
			builder.setMessage("O "+jid+" "+context.getResources().getString(R.string.ALERT_LR_PROMPT));
		}else{
			builder.setMessage(jid +" "+context.getResources().getString(R.string.ALERT_LR_PROMPT));
		}
		builder.setCancelable(false)
		.setPositiveButton(context.getResources().getString(R.string.ALERT_GRANT), new GrantClickListener(context,jid))
		.setNegativeButton(context.getResources().getString(R.string.ALERT_BLOCK), new BlockClickListener(context,jid));
		final AlertDialog alert = builder.create();
		try{
			alert.show();
			// getButton returns null until the dialog is shown, hence the restyling after show and
			// the null checks.
			Button grantButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
			if(grantButton!=null){
				grantButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_button));
			}
			Button blockButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
			if(blockButton!=null){
				blockButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.color_button2));
			}
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * Returns a last-known fix chosen between XmppClient.providerNames[0],
	 * XmppClient.providerNames[1] and XmppClient.lastFix, or null when none is available. A null
	 * fix or a provider error ends in an empty catch, leaving that fix null.
	 */
	public static Location getBestLastLocation(Context context){
		LocationManager locationManager;
		Location location = null;
		
		locationManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		if(locationManager!=null){
			try{
				location = locationManager.getLastKnownLocation(XmppClient.providerNames[0]);
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(location.getTime());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			}catch(Exception e){
				
			}
			
			
			Location location2 = null;
			
			try{
				location2 = locationManager.getLastKnownLocation(XmppClient.providerNames[1]);
				
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(location2.getTime());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			}catch(Exception e){
				
			}
			
			// With both fixes, the first stays unless it is no newer than the second, over a
			// minute old, and over a minute past myservice.lastSyncTime. In that case the second
			// replaces it, or lastFix does when the second is coarser than 500 m and under a
			// minute newer than lastFix.
			if(location!=null && location2!=null){
				if(location.getTime() <= location2.getTime()){
					long timeNow = System.currentTimeMillis();
					long diff = timeNow - location.getTime();
					

					// Example: first fix at 0, second at 30000, now 120000 and last sync at 30000,
					// so both gaps exceed 60000 ms. A second fix with 800 m accuracy and lastFix
					// at 10000 gives 30000 - 10000 = 20000 < 60000, so lastFix wins.
					if(diff > 1*60*1000){
						if((timeNow - myservice.lastSyncTime)>1*60*1000){
							if(location2.getAccuracy()>500 && XmppClient.lastFix!=null && 
									(location2.getTime() - XmppClient.lastFix.getTime() < 1*60*1000)	
									){
								location = XmppClient.lastFix;
							}else{
								location = location2;
							}
						}
					}
				}	
				
			}else if(location==null && location2!=null){
				
				
				// With only the second fix, the accuracy rule applies without the age checks; a
				// lastFix newer than that fix passes too, because the difference is then negative.
				if(location2.getAccuracy()>500 && XmppClient.lastFix!=null && 
						(location2.getTime() - XmppClient.lastFix.getTime() < 1*60*1000)	
						){
					location = XmppClient.lastFix;
					
				}else{
					location = location2;
				}
				
				
				
			}
			
		}
		return location;
		
		
	}
}
