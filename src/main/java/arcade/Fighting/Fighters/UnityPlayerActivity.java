/*
 * Runs the Unity game as the whole screen and gives it named Java methods to call (start, pause1,
 * gameover and so on). Those methods lead to interstitial ads, rating prompts, a share sheet, an
 * XTAD games dialog or a quit dialog. Two interstitials are created in onCreate and reloaded after
 * they are shown or closed, and showadmob shows whichever one is loaded first. Counters spread ads
 * across calls, so only some calls show one. Rating is saved in mainPreferences under
 * KEY_IF_RATING, and lifecycle, key and touch events go to mUnityPlayer.
 */
package arcade.Fighting.Fighters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import arcade.Fighting.Fighters.game.XTAD;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity  {

public static final String SHARED_MAIN = "main";
public static final String SHARED_MAIN_XML = "main.xml";
public static final String SHARED_MAIN2 = "main2";
public static final String SHARED_MAIN2_XML = "main2.xml";

    /**
     * Set to true by Rate_Game and RateExit and read by GameoverRate, where a true value replaces
     * the rating dialog with an ad.
     */
    public static final String KEY_IF_RATING = "rating";
    public static final String KEY_IF_PP = "ppflog";

	/**
	 * Created in onCreate; every lifecycle and input override below dereferences it.
	 */
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable;

    private static Handler mHandler = new Handler();

    private int indexAds = 0;

    public InterstitialAd mInterstitialAd;
    /**
     * Created and reloaded by initial_ads01 and initial_ads02; showadmob tries mInterstitial01
     * first and falls back to mInterstitial02.
     */
    public InterstitialAd mInterstitial01;
    public InterstitialAd mInterstitial02;
    public InterstitialAd mInterstitial_video;
    public InterstitialAd mVideo;
    public Message message;

    public XTAD xtad;

    public static boolean xtad_flag = false;
    public boolean adscount = false;
    public static SharedPreferences mainPreferences = null;
    public static SharedPreferences main2Preferences = null;

    String newGamesUrl = "http://203.0.113.10/app?cid=003002";
    String allGamesUrl = "http://203.0.113.10/app?cid=003002";

    public static boolean isAdShow = false;

    /**
     * Moves 0, 1, 2, then back to 0, and is written only by Ads_show, so it stays in that range.
     */
    public int adsShowCount = 0;
    /**
     * Same 0 to 2 cycle, written only by GameOverAds_show; the step at 2 triggers GameoverRate
     * instead of an ad.
     */
    public int gameOverAdsShowCount = 0;
    /**
     * Written only by Asd_show; an ad is shown only when it is 0.
     */
    public int asdShowCount = 0;

    /**
     * Written only by Xds_show; the XTAD dialog shows at 0 and 2 and is skipped at 1.
     */
    public int xtadsshowscount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 

        // The Unity view is the only content view; it takes focus so key events reach it first.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // The ads SDK is initialised before either interstitial starts loading below.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        // These static fields are only set here, so anything reading mainPreferences or
        // main2Preferences needs onCreate to have run first.
        mainPreferences = getSharedPreferences(SHARED_MAIN, MODE_PRIVATE);
        main2Preferences = getSharedPreferences(SHARED_MAIN2, MODE_PRIVATE);

        // Both slots start loading at once, so an ad may already be ready when the game first asks
        // for one.
        initial_ads01();
        initial_ads02();

        // XTAD gets the two game-list URLs and is configured before start(); onDestroy stops it.
        xtad =new XTAD(this,newGamesUrl,allGamesUrl);
        xtad.setDownAllAtStart(false);
        xtad.start();
	}


    /**
     * The int argument is not read by this entry point or by any of the Unity-called entry points
     * that follow. Unlike showmoregameUI, this calls xtad.showDialog on the calling thread.
     */
    public void start(int value)
    {
        xtad.showDialog();
    }


    public void share(int value)
    {
        shareUI();
    }

    public void joypadset(int value)
    {

        Ads_show();
    }

    public void rateme(int value) {
        RateUI_menu();
    }

    public void moreGame(int value){
        showmoregameUI();
    }

    public void exit(int value){
        ExitTIPS_UI();
    }


    public void startgame(int value){
        Ads_show();
    }

    public void select2(int value) {
        Ads_show();
    }

/**
 * The catch covers only posting the Runnable; anything thrown inside run() happens later on the UI
 * thread, outside this try.
 */
public void Test() {
    try {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayerActivity.this, "-----------------", Toast.LENGTH_SHORT).show();
            }
        });
    } catch (Exception localException) {
        Log.e("djjd", "error", localException);
    }
}

public void Test2() {
    try {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UnityPlayerActivity.this, "2222222222222", Toast.LENGTH_SHORT).show();
            }
        });
    } catch (Exception localException) {
        Log.e("djjd", "error", localException);
    }
}


    public void pause1(int value){
        // pause1, pass and gameover share the gameOverAdsShowCount cycle. Entry points calling
        // Ads_show share adsShowCount, and those calling Asd_show share asdShowCount.
        GameOverAds_show();
    }

    public void restart1(int value){
        Ads_show();
    }

    public void mainmenu1(int value){

    }

    /**
     * Goes through Asd_show, so only the first of every three calls shows an ad.
     */
    public void joypadset1(int value) {
        Asd_show();
    }

    public void pass(int value){
        GameOverAds_show();
    }

    public void gameover(int value){
        GameOverAds_show();
    }

    public void pause2(int value) {
        Ads_show();
    }

    public void restart2(int value){
        Ads_show();
    }

    public void mainmenu2(int value){


    }

    public void joypadset2(int value) {
        Asd_show();
    }

    /**
     * Uses the shared Ads_show cycle, not the game-over cycle, so this path never reaches the
     * rating prompt.
     */
    public void gameover2(int value){
        Ads_show();
    }

    public void winlose(int value){

        Ads_show();
    }


    public void setoK(int value){
        Asd_show();
    }

    public void MoreGames()
    {
        xtad.showDialog();
    }


    ////分享
    public void shareUI()
    {
    	// Posted to the UI thread, where the chooser activity is started.
    	runOnUiThread(new Runnable() {
    	    @Override
    	    public void run() {
    	       share_game();
    	    }
    	  });
    }

    public void share_game(){

        String shareSub = "Invite Friends";
        String shareBody = "Stimulating PvP fighting game, let's play together! ! Come on,Beat me!\n"+"https://play.google.com/store/apps/details?id=arcade.Fighting.Fighters";

        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra("android.intent.extra.SUBJECT", shareSub);
        sharingIntent.putExtra("android.intent.extra.TEXT", shareBody);
        // createChooser makes the app picker appear on each share, titled with this activity's
        // title.
        startActivity(Intent.createChooser(sharingIntent,getTitle()));
    }


    public void initial_ads01()
    {
        // Each InterstitialAd shows one loaded ad, so a new loadAd is needed after every show.
        mInterstitial01 = new InterstitialAd(this);
        mInterstitial01.setAdUnitId("YOUR_AD_UNIT_ID_1");
        mInterstitial01.loadAd (new AdRequest.Builder().build());
        mInterstitial01.setAdListener(new AdListener() {
            public void onAdClosed()
            {
                super.onAdClosed();
                // Closing the ad starts loading the next one, so isLoaded() can be true again at
                // the next showadmob.
                mInterstitial01.loadAd (new AdRequest.Builder().build());
            }
            // A failed load requests nothing here; showadmob skips this slot while isLoaded() is
            // false.
            public void onAdFailedToLoad(int errorCode)
            {
            }

        });
    }

    public void initial_ads02()
    {
        mInterstitial02 = new InterstitialAd(this);
        mInterstitial02.setAdUnitId("YOUR_AD_UNIT_ID_2");
        mInterstitial02.loadAd (new AdRequest.Builder().build());
        mInterstitial02.setAdListener(new AdListener() {
            public void onAdClosed()
            {
                super.onAdClosed();
                mInterstitial02.loadAd (new AdRequest.Builder().build());
            }
            public void onAdFailedToLoad(int errorCode)
            {
            }
        });
    }


    ///////广告

    public void showadsUI1() {

        try
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showadmob();
                }
            });
        }
        catch (Exception localException) {
            Log.e("djjd", "error", localException);
        }
    }

    /**
     * Both showadsUI1 and showadsUI2 call showadmob, so the digit does not pick a slot; showadmob
     * decides by which ad is loaded.
     */
    public void showadsUI2() {

        try
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showadmob();
                }
            });
        }
        catch (Exception localException) {
            Log.e("djjd", "error", localException);
        }
    }


    //////评论/////////

    public void Rate_Dialog() {
        // "Rate" records the rating, opens the store and then finishes this activity. "Later" only
        // dismisses, so the next GameoverRate asks again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("If you like our game, Please give us 5 star Rate!");
        builder.setTitle("Thank you!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Rate_Game();
                finish();
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    //评论调用

    public void Rate_Game() {


        // commit() writes at once, before the store opens and before finish(), so GameoverRate
        // sees the flag on its next run.
        SharedPreferences.Editor editor = mainPreferences.edit();
        editor.putBoolean(KEY_IF_RATING, true);
        editor.commit();


        // The market scheme needs an installed app that handles it; without one, nothing opens.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException localException) {
            Log.e("Rate", "error", localException);
        }
    }

    //评论主界面
    public void Rate_menu() {
        // Opens the same store page as Rate_Game but does not set KEY_IF_RATING, so rating from
        // the menu does not stop the game-over prompts.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException localException) {
            Log.e("Rate", "error", localException);
        }
    }

    // Cycles through three interstitial slots
    public void Ads_show()
    {

        // Trace: count 0 shows and becomes 1, 1 shows and becomes 2, 2 shows and resets to 0.
        // Every call tries an ad, but it appears only if showadmob finds a loaded slot.
        if(adsShowCount == 0)
        {
            showadsUI1();
            adsShowCount++;

        }else if(adsShowCount == 1)
        {
            showadsUI2();
            adsShowCount++;

        }else if(adsShowCount == 2)
        {
            showadsUI1();
            adsShowCount = 0;
        }
    }



    /**
     * If neither slot is loaded, nothing is shown and no load is requested here.
     */
    public void showadmob() {
        if (mInterstitial01.isLoaded()) {
            mInterstitial01.show();
            // Requests the next ad for this slot right after showing; onAdClosed requests again
            // when the ad is dismissed.
            mInterstitial01.loadAd(new AdRequest.Builder().build());

        } else if (mInterstitial02.isLoaded()) {
            mInterstitial02.show();
            mInterstitial02.loadAd(new AdRequest.Builder().build());
        }
    }



    public void Asd_show()
    {
        // Example: calls one, two and three give ad, nothing, nothing; the fourth call shows an ad
        // again.
        if(asdShowCount == 0)
        {
            showadsUI1();
            asdShowCount++;

        }else if(asdShowCount == 1)
        {

            asdShowCount++;

        }else if(asdShowCount == 2)
        {

            asdShowCount = 0;
        }

    }




    /**
     * Calls one and three of each group of three open the XTAD dialog. It runs on the calling
     * thread, with no runOnUiThread.
     */
    public void Xds_show()
    {
        if(xtadsshowscount == 0)
        {
            xtad.showDialog();
            xtadsshowscount++;

        }else if(xtadsshowscount == 1)
        {

            xtadsshowscount++;

        }else if(xtadsshowscount == 2)
        {

            xtad.showDialog();
            xtadsshowscount = 0;
        }

    }



    /**
     * Example: the first and second calls show ads, and the third resets the count and goes to
     * GameoverRate. pause1, pass and gameover all move this count.
     */
    public void GameOverAds_show()
    {
        if(gameOverAdsShowCount == 0)
        {
            showadsUI1();
            gameOverAdsShowCount++;

        }else if(gameOverAdsShowCount == 1)
        {
            showadsUI2();
            gameOverAdsShowCount++;

        }else if(gameOverAdsShowCount == 2)
        {

            gameOverAdsShowCount = 0;
            GameoverRate();
        }

    }

    // Asks for a rating until the user has rated, then shows an ad instead
    public void GameoverRate()
    {
        // The default is false, so until a rating is recorded this branch falls through to RateUI.
        if(mainPreferences.getBoolean(KEY_IF_RATING,false))
        {
            showadsUI1();
        }else
        {
            RateUI();
        }

    }


    /**
     * The dialog is built inside the posted Runnable, so it is created on the UI thread.
     */
    public void RateUI() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Rate_Dialog();
                }
            });
        } catch (Exception localException) {
            Log.e("ExitUI", "error", localException);
        }
    }

    //评论主界面
    public void RateUI_menu()
    {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Rate_menu();
                }
            });
        } catch (Exception localException) {
            Log.e("ExitUI", "error", localException);
        }

    }

    /**
     * Unlike the other UI wrappers, a failure to post is swallowed without logging.
     */
    public void showmoregameUI(){
        try{
            runOnUiThread(new Runnable(){
                public void run(){
                    MoreGames();
                }
            });
        }catch (Exception localException){

        }

    }


    /**
     * Posts RateDialog; this is a separate route from ExitTIPS_UI, which the exit entry point
     * uses.
     */
    public void ExitUI()
    {
        try
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    RateDialog();
                }
            });
        }
        catch (Exception localException)
        {

            Log.e("ExitUI", "error", localException);
        }


    }


    /**
     * The positive button "Maybe Later" tells Unity to exit. The negative button "Rate Now"
     * records the rating and opens the store without messaging Unity.
     */
    public void RateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("★★★★★");
        builder.setMessage("If you like our game, Please give us ★★★★★ , Thank You！");
        builder.setPositiveButton("Maybe Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // UnityPlayer.UnitySendMessage calls the named method on the "MainMenu" GameObject
                // in the Unity scene, passing "true" as its string argument.
                UnityPlayer.UnitySendMessage("MainMenu", "ExitFromJava", "true");
            }
        });
        builder.setNegativeButton("Rate Now", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                RateExit();
            }
        });
        builder.create().show();
    }

    /**
     * Does the same as Rate_Game (saves the flag, then opens the store) but leaves this activity
     * running.
     */
    public void  RateExit()
    {
        SharedPreferences.Editor editor = mainPreferences.edit();
        editor.putBoolean(KEY_IF_RATING, true);
        editor.commit();
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException localException) {
            Log.e("Rate", "error", localException);
        }
    }

    /**
     * Posts ExitTIP so the AlertDialog is built on the UI thread.
     */
    public void ExitTIPS_UI()
    {
        try
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ExitTIP();
                }
            });
        }
        catch (Exception localException)
        {

            Log.e("ExitUI", "error", localException);
        }


    }



    //退出界面
    public void ExitTIP(){
        // "Later" only closes the dialog. "Quit" does not finish the activity here; it sends
        // ExitWhenNoPakcname to Unity, which then handles the exit.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Quit Game Now?!");
        builder.setPositiveButton("Later", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                UnityPlayer.UnitySendMessage("MainMenu", "ExitWhenNoPakcname", "true");

            }
        });
        builder.create().show();
    }







    @Override protected void onNewIntent(Intent intent)
    {
        // Keep the latest intent available through getIntent().
    	setIntent(intent);        
    }

    @Override protected void onDestroy ()
    {
    	// Unity is shut down before the activity's own teardown; xtad is stopped afterwards.
    	mUnityPlayer.quit();
        super.onDestroy();

        xtad.stop();
    }

    @Override protected void onPause()
    {
        super.onPause();
        // Unity is paused after the framework's onPause and resumed after onResume, so it follows
        // the activity's visible state.
        mUnityPlayer.pause();

    }

    @Override protected void onResume()
    {

        super.onResume();
        mUnityPlayer.resume();

    }

    @Override protected void onStart()
    {
        super.onStart();

        mUnityPlayer.start();
        
    }
    
    @Override protected void onStop()
    {
        super.onStop();

        mUnityPlayer.stop();    
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
    
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Only TRIM_MEMORY_RUNNING_CRITICAL reaches Unity; all other trim levels go only to the
		// superclass.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
			mUnityPlayer.lowMemory();
	}    

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
    	// ACTION_MULTIPLE events (repeats or character strings) go straight to Unity. Others take
    	// the normal dispatch path, where the onKeyDown and onKeyUp overrides below can receive
    	// them.
    	if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
    		return mUnityPlayer.injectEvent(event);
    	return super.dispatchKeyEvent(event);
    }

    /**
     * Returning injectEvent's result marks the event as handled only when Unity reports that it
     * consumed it.
     */
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    /*API12*/ public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

	protected static void UnitySendMessage(String gameObject, String method, String message) { 
	}
}
