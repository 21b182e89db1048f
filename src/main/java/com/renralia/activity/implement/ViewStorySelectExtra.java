/*
 * Shows a paged grid of eight story icons for one Extra genre and lets the player open a story's
 * intro screen or go home, after first fetching the story list from the server. initActivity reads
 * the season and genre extras, then AsyncConnectStorySelect fetches on a background thread,
 * retrying through dialogs, and readCallBackData fills string maps keyed "genreKey-storyKey".
 * onPostExecute picks the starting page and draws the screen through initScreenDrawable. After
 * that, setStoryButton redraws the eight slots for nowSelectPage, and the pager and touch handlers
 * change the page or a slot's pressed look. finishActivity releases the views and maps, so nothing
 * may read them after destroy.
 */
package com.renralia.activity.implement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewStorySelectActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * スマホゲームアプリ
 * Extraストーリー選択画面実装クラス
 * 
 */
public class ViewStorySelectExtra extends VLViewStorySelectActivity {

	/**
	 * VIEW名定義
	 */
	private static final String VIEW_NAME = "ストーリー選択(Extra/Icon)画面";
	
	/**
	 * 接続リトライ
	 */
	private static final int DIALOG_CONNECT_RETRY = 1;
	
	/**
	 * 接続エラー
	 */
	private static final int DIALOG_CONNECT_ERROR = 2;
	
	/**
	 * アプリ内部エラー
	 */
	private static final int DIALOG_APPLI_ERROR = 3;

	/**
	 * データ内部エラー
	 */
	private static final int DIALOG_DATA_ERROR = 4;

	/**
	 * イベント遷移元定義（ストーリー選択画面）
	 */
	private static final int FROM_STORY_SELECT		= 1;

	//Listener
	private View.OnTouchListener buttonOnTouchListener = getButtonOnTouchListener();
	private View.OnClickListener buttonOnClickListener = getButtonOnClickListener();
	
	//Image
	private ImageView storySelectBackGround = null;
	
	private ImageButton buttonHome	=	null;
	private ImageButton buttonStory1	=	null;
	private ImageButton buttonStory2	=	null;
	private ImageButton buttonStory3	=	null;
	private ImageButton buttonStory4	=	null;
	private ImageButton buttonStory5	=	null;
	private ImageButton buttonStory6	=	null;
	private ImageButton buttonStory7	=	null;
	private ImageButton buttonStory8	=	null;
	/**
	 * Built while buttonStory1 to buttonStory8 are still null, so every slot starts null;
	 * setStoryButton puts the found views in, and touchAction matches a touched view against these
	 * slots by index.
	 */
	private final ImageButton[] dlImageStory = {buttonStory1,
			buttonStory2, buttonStory3,
			buttonStory4, buttonStory5,
			buttonStory6, buttonStory7, buttonStory8
	};
	/**
	 * Layout ids of the eight story slots, index-aligned with dlImageStory, optionViewId and the
	 * slot position on a page.
	 */
	private final int[] dlStoryViewId = {R.id.selectStory1,
			R.id.selectStory2, R.id.selectStory3, R.id.selectStory4, R.id.selectStory5,
			R.id.selectStory6, R.id.selectStory7,R.id.selectStory8
	};
	
	private ImageView optionImage1	= null;
	private ImageView optionImage2	= null;
	private ImageView optionImage3	= null;
	private ImageView optionImage4	= null;
	private ImageView optionImage5	= null;
	private ImageView optionImage6	= null;
	private ImageView optionImage7	= null;
	private ImageView optionImage8	= null;
	/**
	 * Overlay images drawn over each story slot (paid mark or lock); filled by setStoryButton like
	 * dlImageStory and animated together with the slot of the same index.
	 */
	private final ImageView[] imageOption = {optionImage1,
			optionImage2, optionImage3,
			optionImage4, optionImage5,
			optionImage6, optionImage7, optionImage8
	};
	private final int[] optionViewId = {R.id.optionImage1,
			R.id.optionImage2, R.id.optionImage3, R.id.optionImage4, R.id.optionImage5,
			R.id.optionImage6, R.id.optionImage7,R.id.optionImage8
	};
	
	private ImageButton pagerLeft = null;
	private ImageButton pagerRight = null;
	
	/**
	 * Current page, counting from 1; page p shows stories (p-1)*8 to (p-1)*8+7 of the loaded
	 * genre.
	 */
	private int nowSelectPage = 1;
	
	/**
	 * Raw genre objects from the "story" response in sorted key order; the drawing code reads the
	 * string maps below instead of these.
	 */
	private JSONObject[] appliListStory = null;
	private JSONObject selectDataStory = null;
	
	private JSONObject[] appliSubListStory = null;
	private JSONObject[] appliGenreStoryList = null;
	
	//storyMapping
	private LinkedHashMap<String, String> storyGenreId = null;
	/**
	 * Each story map is keyed by genre key, "-", and story key, such as genre00-story03; this one
	 * holds display_flg, where only "1" makes the slot selectable.
	 */
	private LinkedHashMap<String, String> storyDisplayFlag = null;
	private LinkedHashMap<String, String> storyGstoryTypeId = null;
	private LinkedHashMap<String, String> storyPaymentFlag = null;
	private LinkedHashMap<String, String> storyIconImageFileName = null;
	/**
	 * Maps an m_genre_id string back to its genre key, the reverse of storyGenreId;
	 * extractMappngKey uses it to build every story map key from the current genre id.
	 */
	private LinkedHashMap<String, String> storyMappingGenre = null;

	private Activity mainActivity = null;

	/**
	 * Retries the player accepted; once it reaches 4 the next failed fetch shows the connect error
	 * dialog instead of another retry.
	 */
	private int connectRetryCount = 0;
	
	/**
	 * レイアウトIDを返す
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_menu_storychoice_icon;
	}
	
	/**
	 * initActivity
	 */
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}
	
	/**
	 * finishActivity
	 */
	@Override
	public void destroy() {
		finishActivity();
	}
	
	/**
	 * タッチイベント
	 */
	@Override
	public void touchAction(View v, MotionEvent action) {

		// Acts only on views that show an image; every view given this touch listener in this
		// class is an ImageButton, so the cast holds.
		if (((ImageButton)v).getDrawable() != null) {

			 if (action.getAction() == MotionEvent.ACTION_DOWN) {
				 Bitmap onBitmap = null;
				 // Home and both pager arrows swap to a pressed bitmap built from their drawable
				 // resource by getOnButton and play the large press animation; the release branch
				 // reloads the plain resource.
				 if(v == buttonHome) {
					 onBitmap = ApiCreateWiget.getOnButton(
							 ApiBitmapByte.getBitmap(getApplicationContext(),
									 R.drawable.button_home));
					 ((ImageButton)v).setImageBitmap(onBitmap);
					 Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
					 v.startAnimation(btn_effect_start);
				 } else if(v == pagerRight) {
					 onBitmap = ApiCreateWiget.getOnButton(
							 ApiBitmapByte.getBitmap(getApplicationContext(),
									 R.drawable.button_right));
					 ((ImageButton)v).setImageBitmap(onBitmap);
					 Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
					 v.startAnimation(btn_effect_start);
				 } else if(v == pagerLeft) {
					 onBitmap = ApiCreateWiget.getOnButton(
							 ApiBitmapByte.getBitmap(getApplicationContext(),
									 R.drawable.button_left));
					 ((ImageButton)v).setImageBitmap(onBitmap);
					 Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_large);
					 v.startAnimation(btn_effect_start);
				 } else {
					 // Story slots have no fixed resource, so the pressed look is built from the
					 // bitmap currently shown, and the overlay at the same index plays the same
					 // small animation to stay aligned with its icon.
					 int length = dlImageStory.length;
					 for(int i=0;i<length;i++) {
						 if(v == dlImageStory[i]) {
								BitmapDrawable bd = (BitmapDrawable)((ImageButton)v).getDrawable();
								if (bd != null) {
									onBitmap = bd.getBitmap();
									if (onBitmap != null) {
										((ImageButton)v).setImageBitmap(
												 ApiCreateWiget.getOnButton(onBitmap));
										 Animation btn_effect_start = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_start_small);
										 v.startAnimation(btn_effect_start);
										 imageOption[i].startAnimation(btn_effect_start);
									}
								}
						 }
					 }
				 } 
				 
			 } else if (action.getAction() == MotionEvent.ACTION_UP
					 || action.getAction() == MotionEvent.ACTION_CANCEL) {
				 Bitmap normalBitmap = null;
				 if(v == buttonHome) {
					 normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_home);
					 ((ImageButton)v).setImageBitmap(normalBitmap);
					 Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
					 v.startAnimation(btn_effect_end);
				 } else if(v == pagerRight) {
					 normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_right);
					 ((ImageButton)v).setImageBitmap(normalBitmap);
					 Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
					 v.startAnimation(btn_effect_end);
				 } else if(v == pagerLeft) {
					 normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_left);
					 ((ImageButton)v).setImageBitmap(normalBitmap);
					 Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_large);
					 v.startAnimation(btn_effect_end);
				 } else {
					 // On release the icon is reloaded from its file, because the pressed bitmap
					 // replaced the original in the view on ACTION_DOWN.
					 int length = dlImageStory.length;
					 for(int i=0;i<length;i++) {
						 if(v == dlImageStory[i]) {
								byte[] imgData = null;
								StringBuffer sb = new StringBuffer();
								sb.append(extractMappngKey(getNowGenreId()));
								sb.append("-");
								// Slot i on the current page maps to story number (page-1)*8+i;
								// for example page 2, slot 3 gives the key suffix story11.
								sb.append(String.format(Locale.US, "story%02d", ((getNowPage()-1)*length)+i));
								String fileName = storyIconImageFileName.get(sb.toString());
								try {
									imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
								} catch (IOException e) {
									//ログ出力
									FuncSendError.writeLog(getApplicationContext(),e);
								}
								if(imgData != null) {
									dlImageStory[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
								}

								 Animation btn_effect_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_effect_end_small);
								 v.startAnimation(btn_effect_end);
								 imageOption[i].startAnimation(btn_effect_end);
						 }
					 }
				 } 
			 }
		 }
	}
	
	/**
	 * クリックイベント
	 */
	@Override
	protected View.OnClickListener getButtonOnClickListener() {
		return new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// clickAction runs first, so a pager's page change is already applied when
    			// clickability is decided below.
    			clickAction(v);
    			//クリックフラグの制御
    			switch(v.getId()) {
    			case R.id.pagerLeft:
    				// On page 1 there is nothing further left, so the left arrow stops taking
    				// clicks; clickAction has hidden it as well.
    				if(getNowPage() == 1) {
    					v.setClickable(false);
    				} else {
    					v.setClickable(true);
    				}
    				break;
    			case R.id.pagerRight:
    				// storyGstoryTypeId holds one entry per loaded story, so the right arrow stays
    				// clickable only while stories remain past this page; with 20 stories, page 2
    				// gives 20 > 16 and stays clickable, page 3 gives 20 > 24 and does not.
    				if(storyGstoryTypeId.size() > (getNowPage() * dlImageStory.length)) {
    					v.setClickable(true);
    				} else {
    					v.setClickable(false);
    				}
    				break;
    			// Story and home buttons start another activity and finish this one, so a second
    			// tap is blocked meanwhile.
    			default:
    				//クリック連打防止処理
    				v.setClickable(false);
    			}
    		}
		};
	}
	
	/**
	 * 各タッチイベント処理
	 */
	@Override
	public void clickAction(View v) {
		switch (v.getId()) {
		case R.id.selectStory1:
		case R.id.selectStory2:
		case R.id.selectStory3:
		case R.id.selectStory4:
		case R.id.selectStory5:
		case R.id.selectStory6:
		case R.id.selectStory7:
		case R.id.selectStory8:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
			} catch (IOException e) {
				//ログ出力
				FuncSendError.writeLog(getApplicationContext(),e);
			}
			
			// The tag holds the 1-based story number set in setStoryButton (iconNo+1), which
			// extractGStoryTypeId turns back into a 0-based key; a slot without a tag leaves the
			// previous story id in place.
			String storyId = (String)v.getTag();
			if(storyId != null) {
				setNowStoryId(Integer.parseInt(storyId));
			}
			moveNextActivity(v);
			break;
		case R.id.buttonHome:
			try {
				ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
			} catch (IOException e) {
				//ログ出力
				FuncSendError.writeLog(getApplicationContext(),e);
			}
			
			moveNextActivity(v);
			break;
		case R.id.pagerLeft:
			// Going back always leaves a page to the right, so the right arrow is redrawn
			// unconditionally; drawPagerRight also assigns the pagerRight field that
			// invisiblePagerRight needs.
			nowSelectPage--;

			//右PAGER
			drawPagerRight();
			//左PAGER
			if(getNowPage() == 1) {
				invisiblePagerLeft();
			} else {
				drawPagerLeft();
			}
			//ストーリー
			setStoryButton(dlImageStory.length);
			break;
		case R.id.pagerRight:
			// Mirror of the left case: after moving forward the left arrow is always needed, the
			// right one only while more stories lie past the new page.
			nowSelectPage++;

			//左PAGER
			drawPagerLeft();
			//右PAGER
			if(storyGstoryTypeId.size() > (getNowPage() * dlImageStory.length)) {
				drawPagerRight();
			} else {
				invisiblePagerRight();
			}
			//ストーリー
			setStoryButton(dlImageStory.length);
			break;
		default:
			break;
		}	
	}
	
	/**
	 * 「VIEW名」を返す
	 */
	@Override
	protected String getViewName() {
		return VIEW_NAME;
	}
	
	/**
	 * initActivity
	 */
	protected void initActivity() {
		// Must run before the task starts, because callDialog shows its dialogs on getActivity().
		setActivity(this);
		//初期設定
		initSetting();
		
		new AsyncConnectStorySelect().execute();
	}

	/**
	 * 終了処理
	 */
	protected void finishActivity() {
		// Releases the images of the home button, the eight slots, the overlays and both arrows;
		// the slot arrays are final, so they are passed whole to cleanupView instead of being set
		// to null.
		ApiUtility.cleanupView(buttonHome);
		buttonHome=null;
		ApiUtility.cleanupView(dlImageStory);
		ApiUtility.cleanupView(imageOption);
		ApiUtility.cleanupView(pagerLeft);
		pagerLeft=null;
		ApiUtility.cleanupView(pagerRight);
		pagerRight=null;
		
		//jsonObject
		//配列クリア
		if (appliListStory != null) {
			int length = appliListStory.length;
			for (int i = 0; i < length; i++) {
				appliListStory[i] = null;
			}
			appliListStory = null;
		}
		selectDataStory = null;
		
		if(appliSubListStory != null) {
			int length = appliSubListStory.length;
			for(int i=0;i<length;i++) {
				appliSubListStory[i] = null;
			}
			appliSubListStory = null;
		}
		
		//配列クリア
		if(appliGenreStoryList != null) {
			int length = appliGenreStoryList.length;
			for(int i=0;i<length;i++) {
				appliGenreStoryList[i] = null;
			}
			appliGenreStoryList = null;
		}
		
		//storymap
		if(storyGenreId != null) {
			storyGenreId.clear();
			storyGenreId = null;
		}
		
		if(storyDisplayFlag != null) {
			storyDisplayFlag.clear();
			storyDisplayFlag = null;
		}
		
		if(storyGstoryTypeId != null) {
			storyGstoryTypeId.clear();
			storyGstoryTypeId = null;
		}
		
		if(storyPaymentFlag != null) {
			storyPaymentFlag.clear();
			storyPaymentFlag = null;
		}
		
		if(storyIconImageFileName != null) {
			storyIconImageFileName.clear();
			storyIconImageFileName = null;
		}
		
		if(storyMappingGenre != null) {
			storyMappingGenre.clear();
			storyMappingGenre = null;
		}
		
		setActivity(null);
		
		System.gc();
	}

	/**
	 * ViewIDをもとに各イベントを分岐させる
	 * @param v 押下したビュー
	 */
	protected void moveNextActivity(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.selectStory1:
		case R.id.selectStory2:
		case R.id.selectStory3:
		case R.id.selectStory4:
		case R.id.selectStory5:
		case R.id.selectStory6:
		case R.id.selectStory7:
		case R.id.selectStory8:
			// Story intro receives the season, the gstory_type_id found from the story id that
			// clickAction has just set, and FROM_STORY_SELECT as put_extra_story_intro_back.
			intent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());
			intent.putExtra("put_extra_gstory_type_id", extractGStoryTypeId());
			intent.putExtra("put_extra_story_intro_back", FROM_STORY_SELECT);
			break;
		case R.id.buttonHome:
			intent = ViewEnum.HOME.getIntent(getApplicationContext());
			intent.putExtra("put_extra_season_id", getNowSeasonId());

			break;
		default:

			break;
		}
		// This screen finishes right after starting the next one, so it is not left on the back
		// stack.
		startActivity(intent);
		finish();
	}
	
	/**
	 * initSetting
	 */
	protected void initSetting() {
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			// A genre id of 0 means no genre chosen; setStoryButton then falls back to the genre
			// stored under key genre00.
			if(extras.getInt("put_extra_genre_id") != 0) {
				setNowGenreId(extras.getInt("put_extra_genre_id"));
			} else {
				setNowGenreId(0);
			}
		}
	}
	
	/**
	 * initScreenDrawable
	 */
	protected void initScreenDrawable() {
		//背景
		storySelectBackGround = (ImageView)findViewById(R.id.charaSelectBg);
		storySelectBackGround.setVisibility(View.VISIBLE);
		//Home
		buttonHome = (ImageButton)findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(buttonOnClickListener);
		buttonHome.setOnTouchListener(buttonOnTouchListener);		
		//ストーリーアイコン
		setStoryButton(dlImageStory.length);
		//右Pager
		if(storyGstoryTypeId.size() > (dlImageStory.length * getNowPage())) {
			drawPagerRight();
		}
		//左Pager
		if(getNowPage() != 1) {
			drawPagerLeft();
		}
	}

	/**
	 * drawPagerRight
	 */
	protected void drawPagerRight() {
		pagerRight = (ImageButton)findViewById(R.id.pagerRight);
		// The arrow moves between 0 and 4 pixels right of its place (2 - 2*sin), and with a
		// duration of 10,000,000 ms over 34,900 cycles each swing lasts about 286 ms, so it keeps
		// wobbling for hours.
		TranslateAnimation moveArrowPager
		= new TranslateAnimation (2, 0, 0, 0) ;	
		moveArrowPager.setDuration(10000000);
		moveArrowPager.setInterpolator(new CycleInterpolator((float) 34.9 * 1000));
		pagerRight.startAnimation(moveArrowPager);
		pagerRight.setVisibility(View.VISIBLE);
		// The view is looked up again on every call, so listeners are set each time; this is also
		// the only place pagerRight is assigned.
		pagerRight.setOnClickListener(buttonOnClickListener);
		pagerRight.setOnTouchListener(buttonOnTouchListener);
	}
	
	/**
	 * invisiblePagerRight
	 */
	protected void invisiblePagerRight() {
		// Requires drawPagerRight to have run first, since only it assigns pagerRight.
		pagerRight.clearAnimation();
		pagerRight.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * drawPagerLeft
	 */
	protected void drawPagerLeft() {
		pagerLeft = (ImageButton)findViewById(R.id.pagerLeft);
		TranslateAnimation moveArrowPager
		= new TranslateAnimation (2, 0, 0, 0) ;	
		moveArrowPager.setDuration(10000000);
		moveArrowPager.setInterpolator(new CycleInterpolator((float) 34.9 * 1000));
		pagerLeft.startAnimation(moveArrowPager);
		pagerLeft.setVisibility(View.VISIBLE);
		pagerLeft.setOnClickListener(buttonOnClickListener);
		pagerLeft.setOnTouchListener(buttonOnTouchListener);
	}
	
	/**
	 * invisiblePagerLeft
	 */
	protected void invisiblePagerLeft() {
		// Requires drawPagerLeft to have run first, since only it assigns pagerLeft.
		pagerLeft.clearAnimation();
		pagerLeft.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * SetActivity
	 * @param activity Activity
	 */
	protected void setActivity(Activity activity){
		mainActivity = activity;
	}
	/**
	 * getActivity
	 * @return Activity
	 */
	protected Activity getActivity() {
		return mainActivity;
	}

	/**
	 * changeGenre
	 */
	protected void changeGenre(int id) {		
		//ジャンル情報
		setNowGenreId(id);
		//ページリセット
		setNowPage(1);
		//描画リフレッシュ
		setStoryButton(dlImageStory.length);
	}

	/**
	 * setStoryButton
	 * @param storyCountPerPage
	 */
	protected void setStoryButton(int storyCountPerPage) {
		// ジャンルが選択されていない時は、先頭のジャンルを対象とする
		if(getNowGenreId() == 0 ) {
			// Needs the response to hold a genre under key genre00; its m_genre_id becomes the
			// current genre, and storyMappingGenre turns that id back into the key for the story
			// lookups.
			setNowGenreId(Integer.parseInt(storyGenreId.get(String.format(Locale.US, "genre%02d", 0))));
		}
		int iconNo;
		ImageButton storyImage;
		ImageView optionImage;
		// 画像を破棄する
		ApiUtility.cleanupView(dlImageStory);
		// Old slot and overlay images are released before this page's images are loaded.
		ApiUtility.cleanupView(imageOption);
		
		StringBuffer sb = null;
		
		for(int i=0;i < storyCountPerPage;i++) {
			byte[] imgData = null;
			sb = new StringBuffer();
			//アイコンナンバー
			iconNo = ((getNowPage()-1)*storyCountPerPage)+i;			
			// iconNo is the 0-based story number for slot i, such as page 3 slot 0 giving 16; slot
			// views are looked up again on each redraw and stored in the arrays that touchAction
			// and finishActivity use.
			storyImage = (ImageButton)findViewById(dlStoryViewId[i]);
			dlImageStory[i] = storyImage;
			//optionImage
			optionImage = (ImageView)findViewById(optionViewId[i]);
			imageOption[i] = optionImage;

			// Counts every story loaded for the genre; slots past that count get the empty
			// placeholder below.
			final int storyCoungLen = storyIconImageFileName.size();
			if(iconNo < storyCoungLen) {
				sb.append(extractMappngKey(getNowGenreId()));
				sb.append("-");
				sb.append(String.format(Locale.US, "story%02d", iconNo));
				// The story part of the key comes from the slot number as story%02d, so the
				// response's story keys must run story00, story01 and onward for slots to find
				// their data.
				String mapKey = sb.toString();
				//画像のロード
				String fileName = storyIconImageFileName.get(mapKey);
				// A file that fails to load is logged and leaves imgData null, so neither branch
				// below updates this slot.
				try {
					imgData = ApiBitmapByte.loadFileData(getApplicationContext(), fileName);
				} catch (IOException e) {
					//ログ出力
					FuncSendError.writeLog(getApplicationContext(),e);
				}
				
				//表示切替
				String displayFlag = storyDisplayFlag.get(mapKey);
				// A story without display_flg counts as hidden.
				if(displayFlag == null) {
					displayFlag = "0";
				}
				
				if(displayFlag.equals("1")) {
					//有効
					if(imgData != null) {
						// Selectable story: the 1-based story number goes into the tag for
						// clickAction, and the slot takes the touch and click listeners.
						storyImage.setTag(String.valueOf(iconNo+1));
						storyImage.setImageBitmap(ApiBitmapByte.getBitmapFromByte(imgData));
						storyImage.setOnTouchListener(buttonOnTouchListener);
						storyImage.setOnClickListener(buttonOnClickListener);
						storyImage.setVisibility(View.VISIBLE);
						storyImage.setEnabled(true);

						//有料フラグ
						int charaPaymentFlag = extractPaymentFlag(iconNo);
						// The overlay is cleared first and shows the paid mark only when
						// payment_flag is 1.
						optionImage.setImageDrawable(null);
						if(charaPaymentFlag == 1) {	
							optionImage.setImageBitmap(
									ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_paid_sub));
						}
					}
				} else {
					//無効
					if(imgData != null) {
						//ロックアイコン
						storyImage.setImageBitmap(
								ApiCreateWiget.getOnButton(
										ApiBitmapByte.getBitmapFromByte(imgData)));
						// Hidden story: its icon is shown in the pressed look, disabled and
						// without listeners, with the lock image as overlay.
						storyImage.setOnTouchListener(null);
						storyImage.setOnClickListener(null);
						storyImage.setVisibility(View.VISIBLE);
						storyImage.setEnabled(false);
						
						optionImage.setImageDrawable(null);
						optionImage.setImageBitmap(
								ApiBitmapByte.getBitmap(
										getApplicationContext(), 
										R.drawable.button_select_chara_cs));
					}					
				}
			} else {
				//ナッシンアイコン
				storyImage.setImageBitmap(
						ApiBitmapByte.getBitmap(getApplicationContext(), R.drawable.button_select_chara_no));
				// Slot beyond the last story: placeholder image, no listeners, overlay cleared.
				storyImage.setOnTouchListener(null);
				storyImage.setOnClickListener(null);
				storyImage.setEnabled(false);
				storyImage.setVisibility(View.VISIBLE);
				optionImage.setImageDrawable(null);
			}
		}
	}
	
	/**
	 * setNowPage
	 * @param page
	 */
	protected void setNowPage(int page) {
		nowSelectPage = page;
	}
	
	/**
	 * getNowPage
	 * @return int
	 */
	protected int getNowPage() {
		return nowSelectPage;
	}
	
	/**
	 * extractGStoryTypeId
	 * @return
	 */
	protected int extractGStoryTypeId() {
		StringBuffer sb = new StringBuffer();
		sb.append(extractMappngKey(getNowGenreId()));
		sb.append("-");
		// nowStoryId is 1-based from the slot tag, so story 11 looks up the key suffix story10.
		sb.append(String.format(Locale.US, "story%02d", getNowStoryId()-1));
		return Integer.parseInt(storyGstoryTypeId.get(sb.toString()));
	}
	
	/**
	 * extractTargetGStoryTypeId
	 * @param genre
	 * @param story
	 * @return
	 */
	protected int extractTargetGStoryTypeId(int genre,int story) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(Locale.US, "genre%02d", genre));
		sb.append("-");
		sb.append(String.format(Locale.US, "story%02d", story));
		String id = storyGstoryTypeId.get(sb.toString());
		// A missing key gives 0, which onPostExecute never compares against because it searches
		// only for a nonzero id.
		if(id == null) {
			return 0;
		} else {
			return Integer.parseInt(id);
		}
	}
	
	/**
	 * extractPaymentFlag
	 * @param storyid
	 * @return
	 */
	protected int extractPaymentFlag(int storyid) {
		StringBuffer sb = new StringBuffer();
		sb.append(extractMappngKey(getNowGenreId()));
		sb.append("-");
		sb.append(String.format(Locale.US, "story%02d", storyid));
		// The flag string from the response is parsed as an int; setStoryButton treats 1 as a paid
		// story.
		return Integer.parseInt(storyPaymentFlag.get(sb.toString()));
	}

	/**
	 * extractMappngKey
	 * @param genreId
	 * @return 
	 */
	protected String extractMappngKey(int genreId) {
		// Returns the genre key for an m_genre_id, or null when the id was not in the loaded
		// response.
		return storyMappingGenre.get(String.valueOf(genreId));
	}
	
	/**
	 * 終了ボタン押下時の処理<BR>
	 *
	 * 強制終了
	 */
	@Override
	public void appliEndAction(DialogInterface dialog,int which){
		// appliEndFlag ends the waiting background loop, and onPostExecute then draws nothing.
		appliEndFlag = true;
		finish();
		dialog.dismiss();
	}
	
	/**
	 * リトライボタン押下時の処理<BR>
	 *
	 * リトライ回数カウントアップ
	 */
	@Override
	public void appliRetryAction(DialogInterface dialog,int which){
		// Yes counts the retry and clears dialogWaitFlag; No sets appliEndFlag, so onPostExecute
		// draws nothing, and ends the screen through finishByError.
		if (DialogInterface.BUTTON_POSITIVE == which) {
			connectRetryCount++;
			dialogWaitFlag = false;
		}
		else if (DialogInterface.BUTTON_NEGATIVE == which) {
			appliEndFlag = true;
			finishByError();
		}

		dialog.dismiss();
	}

	/**
	 * ＜内部クラス＞<BR>
	 *
	 * 通信処理<BR>
	 * 通信中は「ぐるぐる's」を表示する。<BR>
	 * 通信結果に応じてダイアログを表示させる。
	 */
	private class AsyncConnectStorySelect extends AsyncTask<Void, Integer, Void> {
		/**
		 * AsyncTaskの前処理を行う
		 */
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onPreExecute：START");

			// Shows the busy indicator that onPostExecute removes after drawing.
			setCustomIndicator();

			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onPreExecute：END");
		}

		/**
		 * AsyncTask主処理を行う
		 */
		@Override
		protected Void doInBackground(Void... value) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：doInBackground：START");
			// Runs the whole fetch-and-retry loop on the background thread; each dialog it needs
			// goes to the UI thread through publishProgress.
			getStorySelectExtraConnectData();
			
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：doInBackground：END");
			return null;
		}

		/**
		 * 進捗状況に応じたダイアログ表示処理
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onProgressUpdate：START");

			// ダイアログの表示
			callDialog(values[0]);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onProgressUpdate：END");
		}

		/**
		 * AsyncTaskの後処理を行う
		 */
		protected void onPostExecute(Void result) {
			// After the player ended the screen from a dialog the maps may be unfilled, so nothing
			// is drawn.
			if (appliEndFlag) return;
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onPostExecute：START");
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				// When returning with a gstory_type_id, the page holding that story is chosen;
				// otherwise page 1.
				if(extras.getInt("put_extra_gstory_type_id") != 0) {
					setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
					final int selectDataStoryLength = selectDataStory.length();
					final int storyGstoryTypeIdLength = storyGstoryTypeId.size();
					final int dlImageStoryLength = dlImageStory.length;
					//ストーリー選択所定のGstoryListを検索
					for(int i=0;i < selectDataStoryLength;i++) {
						for(int sCount = 0;sCount < storyGstoryTypeIdLength; sCount++) {
							// Compares against each genreNN-storyNN entry; on a match the page is
							// sCount/8+1, so story index 10 opens page 2. Only the inner loop
							// breaks, so a later genre with the same id sets the page again.
							if(getNowGStoryTypeId() == extractTargetGStoryTypeId(i, sCount)) {
								setNowPage((sCount/dlImageStoryLength)+1);
								break;
							}
						}
					}
				} else {
					setNowPage(1);
				}
			}
			// Drawing needs the maps filled by readCallBackData and the page set just above.
			initScreenDrawable();
		
			removeCustomIndicator();
			
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME+" ：onPostExecute：END");
		}
		
		/**
		 * 接続制御<BR>
		 *
		 * 通信失敗の場合、リトライ回数に応じたダイアログを表示させる。<BR>
		 * 通信成功の場合、ループを抜ける。
		 */
		protected void getStorySelectExtraConnectData() {
			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData："+"START");

			byte[] callBackData = null;

			// Repeats until a response parses; each failure publishes a dialog code and then waits
			// in waitDialog, and a false result there ends the task without data.
			do {
				try {
					callBackData = ApiDlGetListScenario.getStorySelectData(
							getApplicationContext(), 
							String.valueOf(getNowSeasonId()), 
							define.url_story_select_extra);

					// Data arrived but yielded no genre: the app error dialog is shown rather than
					// a retry.
					if (callBackData != null) {
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData："+"GET DATA");
						if (readCallBackData(callBackData)) {
							ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData："+"RESOLVE DATA");
							break;
						}
						ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData："+"NOT RESOLVE DATA");
						publishProgress(DIALOG_APPLI_ERROR);
					} else {
						// No data: retry dialog until four retries were accepted, then the connect
						// error dialog; with the count starting at 0, the fifth failed fetch is
						// the one that shows it.
						if(connectRetryCount == 4){
							publishProgress(DIALOG_CONNECT_ERROR);
						}
						else{
							publishProgress(DIALOG_CONNECT_RETRY);
						}
					}
				} catch (JSONException e) {
					publishProgress(DIALOG_DATA_ERROR);
				
					FuncSendError.writeLog(getApplicationContext(), e);
				} catch (Exception e) {
					publishProgress(DIALOG_DATA_ERROR);
				
					FuncSendError.writeLog(getApplicationContext(), e);
				}
				
				if (!waitDialog()) return;

			} while (true);

			ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData："+"END");
		}

		/**
		 * 通信結果取得
		 */
		protected boolean readCallBackData(byte[] callBackData) {
			try {	
				// デコード処理
				JSONObject playData = ApiCreateWiget.returnEncodingCode(
						callBackData);

				// Decoding yields the response JSON; a null result makes this method return false.
				if(playData != null) {
					selectDataStory = playData.optJSONObject("story");
					
					// Maps are recreated on each call, so a retry starts from empty maps.
					storyGenreId = new LinkedHashMap<String, String>();
					storyMappingGenre = new LinkedHashMap<String, String>();
					
					storyDisplayFlag = new LinkedHashMap<String, String>();
					
					storyGstoryTypeId = new LinkedHashMap<String, String>();
					storyPaymentFlag = new LinkedHashMap<String, String>();
					storyIconImageFileName = new LinkedHashMap<String, String>();
					
					if(selectDataStory != null) {
						appliListStory = new JSONObject[selectDataStory.length()];
						appliGenreStoryList = new JSONObject[selectDataStory.length()];
						// JSONObject keys come in no fixed order, so genre keys are sorted as
						// strings; zero-padded keys such as genre02 and genre10 then sort by
						// number.
						Iterator<String>storyGenreIte = selectDataStory.keys();
						List<String> extraGenreKeyList = new ArrayList<String>(selectDataStory.length());
						String storyGenreHashId;
						while (storyGenreIte.hasNext()) {
							//genre
							storyGenreHashId = storyGenreIte.next();
							extraGenreKeyList.add(storyGenreHashId);
						}
						Collections.sort(extraGenreKeyList);
						
						String extraGenreKey="";
						int storyGenreCount = 0;
						final int selectDataStoryLength = selectDataStory.length();
						for(storyGenreCount = 0; storyGenreCount < selectDataStoryLength;storyGenreCount++) {
							extraGenreKey = extraGenreKeyList.get(storyGenreCount);
							// Genre entries that are not objects are skipped; the first one that
							// is becomes the only genre loaded, after which the method returns
							// true.
							JSONObject appliStory = selectDataStory.optJSONObject(extraGenreKey);
							appliListStory[storyGenreCount] = appliStory;
							
							if(appliStory != null) {
								storyGenreId.put(extraGenreKey, appliStory.getString("m_genre_id"));
								storyMappingGenre.put(appliStory.getString("m_genre_id"),extraGenreKey);
							
								// story_list must be an object here; when it is absent, keys() is
								// called on null and that exception reaches the caller's generic
								// catch as a data error.
								appliGenreStoryList[storyGenreCount] = appliStory.optJSONObject("story_list");
								Iterator<String> extraGenreStoryIte = appliGenreStoryList[storyGenreCount].keys();
								List<String> extraGenreKeyStoryList = new ArrayList<String>(selectDataStoryLength);
								String extraGenreKeyStory;
								while(extraGenreStoryIte.hasNext()) {
									//story
									storyGenreHashId = extraGenreStoryIte.next();
									extraGenreKeyStoryList.add(storyGenreHashId);
								}
								// Story keys are sorted the same way, and each is joined to the
								// genre key to form the map key.
								Collections.sort(extraGenreKeyStoryList);
								
								// Sized to this genre's story count; as only one genre is read, it
								// ends up holding that genre's stories.
								appliSubListStory = new JSONObject[extraGenreKeyStoryList.size()];
								final int listSize = extraGenreKeyStoryList.size();
								
								for(int storyIndex = 0; storyIndex < listSize; storyIndex++) {
									extraGenreKeyStory = extraGenreKeyStoryList.get(storyIndex);
									JSONObject appliSubStory =
											appliGenreStoryList[storyGenreCount].optJSONObject(extraGenreKeyStory);
									appliSubListStory[storyIndex] = appliSubStory;
								
									if(appliSubStory != null) {
										StringBuffer sb = new StringBuffer();
										sb.append(extraGenreKey);
										sb.append("-");
										sb.append(extraGenreKeyStory);
										String mapKey = sb.toString();

										// getString throws JSONException for a missing field,
										// which the catch below turns into a false return and so
										// the app error dialog.
										storyDisplayFlag.put(mapKey, appliSubStory.getString("display_flg"));
								
										storyGstoryTypeId.put(mapKey, appliSubStory.getString("gstory_type_id"));
										storyPaymentFlag.put(mapKey, appliSubStory.getString("payment_flag"));
										storyIconImageFileName.put(mapKey, appliSubStory.getString("story_image_file_name"));
									}
								}
								//先頭の有効なジャンルを読み込んだ時点で完了
								return true;
							}
						}
					}
					
				}
			} catch (UnsupportedEncodingException e) {
				//ログ出力
				FuncSendError.writeLog(getApplicationContext(), e);
			} catch (JSONException e) {
				//ログ出力
				FuncSendError.writeLog(getApplicationContext(), e);
			}
			
			// Reached when the decoded response, its story object or every genre entry is null, or
			// a field was missing.
			return false;
		}

		/**
		 * ダイアログ表示処理
		 */
		protected void callDialog(Integer value) {
			// The retry code asks yes or no; the other three codes show one OK button with the
			// error listener.
			switch(value){
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(getActivity(),
						define.CONNECT_RETRY,
						define.COMMON_YES,
						define.COMMON_NO,
						new AppliRetryDialogOnClickListener());
				
				break;
				
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.CONNECT_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
				
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.APPLI_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
				
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(getActivity(),
						define.DATA_ERROR,
						define.COMMON_OK,
						new AppliErrorDialogOnClickListener());
				break;
				
			default:
				break;
			}
			
		}
	}
}
