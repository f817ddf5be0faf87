/*
 * Full-screen player that streams one video address passed in the launching intent and reports
 * playback state to a Unity scene. onCreate builds a centered VideoView sized to the display,
 * shows the buffering dialog and registers this activity as the completion, error and prepared
 * listener. onPrepared then hides the dialog and starts playback. Preparation, completion and
 * teardown are reported as strings through UnitySendMessage to the object and method named by the
 * two constants; errors only stop the player.
 */
package com.dordevex.iyoutube;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

public class VideoViewActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,MediaPlayer.OnPreparedListener{
	
	/**
	 * Target GameObject for every UnitySendMessage call here; together with the method name below,
	 * it must match an object and method present in the running Unity scene.
	 */
	public static final String objectlistener = "IYoutube";
	public static final String objectlistenermethod = "OnIYoutubeCallback";
	/**
	 * Static and public, so it is read at each completion and applies to whichever instance is
	 * playing. When true, the activity finishes after the video ends, which in turn makes
	 * onDestroy send its stopped and finish messages.
	 */
	public static Boolean AutoCloseOnComplete = false;
	
	VideoView videoview;
	/**
	 * Fallback used only when the intent carries no extras at all; if extras exist without a "url"
	 * key, getString yields null and replaces this default.
	 */
	String VideoURL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
	ProgressDialog pDialog;
    private LinearLayout tempLL ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		 
		try {
			Bundle extras = getIntent().getExtras();
			if (extras !=null)
			{
				VideoURL =extras.getString("url");
			}
		}catch (Exception ex)
		{
			
		}
		
		LinearLayout videoLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        
        videoview = new VideoView(this);
        videoLayout.addView(videoview);
        videoLayout.setGravity(Gravity.CENTER);
        videoview.setLayoutParams(params);
        videoLayout.setLayoutParams(params);
        setContentView(videoLayout);
        
		
	    // Sizes the video to the full display in pixels, replacing the fill-parent size set above;
	    // requestLayout makes the new size take effect.
	    DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		videoview.getLayoutParams().width = dm.widthPixels;
		videoview.getLayoutParams().height = dm.heightPixels;
		
		videoview.requestLayout();
		
		        pDialog=new ProgressDialog(this);
		        pDialog.setTitle("Video Streaming");
		        pDialog.setMessage("Buffering...");
		        pDialog.setIndeterminate(false);
		        // Not cancelable, so it closes only in onPrepared, in onError, when setup
		        // throws, or in onDestroy.
		        pDialog.setCancelable(false);
		        pDialog.show();
  
		        // Any exception while wiring the player closes the dialog and ends the activity,
		        // so the screen is not left behind a dialog that cannot be cancelled.
		        try{
		            MediaController mediacontroller = new MediaController(this);
		  
		            mediacontroller.setAnchorView(videoview);
		            
		            Uri video = Uri.parse(VideoURL);
		            videoview.setMediaController(mediacontroller);
		            videoview.setVideoURI(video);
		            videoview.setOnCompletionListener(this);
		            videoview.setOnErrorListener(this);

		            videoview.setOnPreparedListener(this);
		        }
		        catch(Exception e){
		            Log.e("Error", e.getMessage());
		            e.printStackTrace();
		            pDialog.dismiss();
		            videoview.stopPlayback();
		            finish();
		        	
		        }
		        videoview.requestFocus();

		
	}

    /**
     * Dismissing here also covers leaving before preparation finishes. When AutoCloseOnComplete
     * ends the activity, the listener receives finish twice: once from onCompletion and once here,
     * after stopped.
     */
    public void onDestroy() {
    	 super.onDestroy();
    	 pDialog.dismiss();
				try {
					Log.e("dbg","onDestroy");
					UnityPlayer.UnitySendMessage(objectlistener,objectlistenermethod,"MPMoviePlaybackStateStopped");
					UnityPlayer.UnitySendMessage(objectlistener,objectlistenermethod,"MPMoviePlaybackStateFinish");
				} catch (Exception e) {
					e.printStackTrace();
				}
    }
	/**
	 * Reports the end of the video; the activity stays open unless AutoCloseOnComplete is set.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			Log.e("dbg","onCompletion");
			UnityPlayer.UnitySendMessage(objectlistener,objectlistenermethod,"MPMoviePlaybackStateFinish");
			if (AutoCloseOnComplete)
			{
				VideoViewActivity.this.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once the stream can play; the playing state is sent to Unity just before start() is
	 * called.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
        try {
			
        	
        	Log.e("dbg","onPrepared");
			UnityPlayer.UnitySendMessage(objectlistener,objectlistenermethod,"MPMoviePlaybackStatePlaying");
			
	        pDialog.dismiss();
	        videoview.start();
		
        	
        } catch (Exception e) {
			e.printStackTrace();
		}
       
	}
	
//	这个没用到
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.e("dbg","onInfo");
		return false;
	}
	/**
	 * Leaves the activity open and sends nothing to Unity; returning false tells the player this
	 * listener did not handle the error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		pDialog.dismiss();
        videoview.stopPlayback();
		return false;
	}
}
