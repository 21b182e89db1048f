/*
 * Runs one in-app purchase for a story item and then leaves for another screen. onCreate reads the
 * route extras into the memory fields and loads the user id and the message texts. The first
 * onResume sets up IabHelper. On success it posts to the receipt-start endpoint, whose
 * buy_temp_data and purchase_id start the store purchase. The purchase data and signature arrive
 * through onActivityResult, or from an already-owned purchase, and are posted to the
 * receipt-finish endpoint. Success leaves through billingBack(true); every error dialog leaves
 * through billingBack(false).
 */
package com.renralia.api.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.billing.util.HttpPostHandler;
import com.renralia.api.billing.util.HttpPostTask;
import com.renralia.api.billing.util.IabHelper;
import com.renralia.api.billing.util.IabPurchase;
import com.renralia.api.billing.util.IabResult;
import com.renralia.function.FuncBuyRoute;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.g.define.define;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 課金ルート 処理クラス
 *
 */
public class BillingMain extends Activity {

	static final String TAG = "BillingMain";
	/**
	 * onActivityResult reads purchase data only for this request code; a success response with any
	 * other code is ignored.
	 */
	public static final int ACTION_CHARGE_REQUEST = 1;
	
	// バトンID用シーズン記憶変数
	protected int memorySeasonId = 1;
	// バトンID用キャラ記憶変数
	protected int memoryCharaId = 1;
	// バトンID用ジャンル記憶変数
	protected int memoryGenreId = 1;
	// バトンID用ストーリー記憶変数
	protected int memoryGStoryTypeId = 1;
	/**
	 * Sent back unchanged as put_extra_buy_button by both back routes.
	 */
	protected String memoryButtonImageName = null;
	protected boolean memoryBuyFlag = false;
	/**
	 * Product id handed to IabHelper.startBuyFlow and checkPurchasedItem, and returned to the
	 * intro screen.
	 */
	protected String memoryProductNumber = null;
	protected String memoryItemId = null;
	protected int memoryFreeDisplayFlag = 0;
	protected int memorySetItemDisplayFlag = 0;
	protected int memoryGenreSortId = 0;
	protected String memoryScore = null;
	protected String memoryBranchScore = null;
	/**
	 * Read from the extras only when the season id is 4, and sent back only on the season-4
	 * routes.
	 */
	protected int memoryIntentFrom = 0;
	/**
	 * Loaded in onCreate and posted as dlap_uid to both receipt endpoints, so it must be set
	 * before setup starts.
	 */
	private static String dlap_uid;
	protected String buttonFreeFilename = null;
	protected String barSelectFilename = null;
	protected String barSceneFilename = null;
	protected String noCharaFilename = null;
	
	private static final int BUY_ROUTE_LOG_NONE = 0;
	private static final int BUY_ROUTE_LOG_WRITE = 1;
	
	/**
	 * Prefix for the trace log entries written by the back routes and by startBuyFlow.
	 */
	protected String VIEW_NAME = "課金画面.";
	
	/**
	 * Shown by setupBilling and cancelled in the setup callback on both the success path and the
	 * failure path.
	 */
	private ProgressDialog _progressDialog = null;
	/**
	 * Created in setupBilling, used by the start-reply handler, and disposed and cleared in
	 * onDestroy.
	 */
	private IabHelper _billingHelper = null;
	/**
	 * onResume starts setup only while both flags are false. _setUpFlag turns true after a
	 * successful setup, so returning from the store screen does not start a second setup.
	 */
	private boolean _setUpFlag;
	private boolean _responseFlag;
	
	/**
	 * Empty until switchMessage fills them in onCreate, which runs before the progress dialog
	 * reads MESSAGE_CONNECTION.
	 */
	private String MESSAGE_CONNECTION = "";
    private String MESSAGE_ERROR = "";
    private String MESSAGE_PURCHASE_FAIL = "";
    private String MESSAGE_UNEXPECTED_ERROR = "";
    private String MESSAGE_PURCHASE_CANCEL = "";
    private String MESSAGE_PURCHASE_SUCCESS = "";
    private String MESSAGE_BOUGHT_SUCCESS = "";
    private String MESSAGE_CONFIRM = "";
    private String MESSAGE_RESUME_PROCESS = "";
    
    boolean isIntentExecute = false;

	/**
	 * アクティビティ生成
	 *
	 * @param savedInstanceState Bundle
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isIntentExecute = false;
      	// 前画面から送信されるバトンを受け取る
		Bundle extras = getIntent().getExtras();
		// With no extras the defaults stay in place: ids 1, strings null, flags 0 or false.
		if ( extras != null ){
			setNowSeasonId(extras.getInt("put_extra_season_id"));
			setNowCharaId(extras.getInt("put_extra_season_chara_id"));
			setNowGenreId(extras.getInt("put_extra_genre_id"));
			setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
			setBuyButtonImageName(extras.getString("put_extra_buy_button"));
			setBuyFlag(extras.getBoolean("put_extra_buy_flag"));
			setBuyStoryProductNumber(extras.getString("put_extra_product_number"));
			setBuyStoryItemId(extras.getString("put_extra_item_id"));
			setFreeDisplayFlag(extras.getInt("put_extra_free_display_flag"));
			// Only the season-4 route, the extra-story intro, uses the intro-back value, so it is
			// read only then.
			if ( getNowSeasonId() == 4 ) { 
				setIntentFrom(extras.getInt("put_extra_story_intro_back"));
			}
		}
		
		dlap_uid = ApiPreferences.loadAplUid(getApplicationContext());
		
		// Both flags start false so that the onResume after creation runs setupBilling.
		_setUpFlag = false;
		_responseFlag = false;
		
		// Must run before onResume, because setupBilling shows MESSAGE_CONNECTION.
		switchMessage(getApplicationContext());
    }
    
    /** アクティビティ再開 */
    @Override
    public void onResume() {
    	super.onResume();
    	if(! _setUpFlag && ! _responseFlag) {
    		setupBilling();
    	}
    }
    
    /** アクティビティ終了 */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Releases the helper; clearing the field afterwards leaves no stale helper behind.
    	if (_billingHelper != null)  _billingHelper.dispose();
    	_billingHelper = null;
    }
    
	/**
	 * ひとつ前の位置に戻る
	 *
	 */
    public void billingBack(boolean flag) {
    	// デバッグログ送信
		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingFinish：START"); 
		Intent billingFinishIntent = null;
		// false takes the plain back route and keeps the saved buy-route data; true opens the
		// screen that follows a completed purchase.
		if(! flag){
			billingBack();
		}
		else{
        	// Season ids below 4 go to the chapter screen with season, character and story type;
        	// for example season 2 opens CHAPTER with put_extra_season_id 2. Season 4 goes to the
        	// extra-story intro with the full set of extras.
        	if ( getNowSeasonId() < 4 ) {
        		billingFinishIntent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
        		billingFinishIntent.putExtra("put_extra_season_id", getNowSeasonId());
    			billingFinishIntent.putExtra("put_extra_season_chara_id", getNowCharaId());
    			billingFinishIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
    		} else if ( getNowSeasonId() == 4 ) {
    			billingFinishIntent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
    			billingFinishIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
    			billingFinishIntent.putExtra("put_extra_product_number", getBuyStoryProductNumber());
        		billingFinishIntent.putExtra("put_extra_item_id", getBuyStoryItemId());
    			billingFinishIntent.putExtra("put_extra_season_id", getNowSeasonId());
    			billingFinishIntent.putExtra("put_extra_genre_id", getNowGenreId());
    			billingFinishIntent.putExtra("put_extra_buy_button", getBuyButtonImageName());
    			billingFinishIntent.putExtra("put_extra_buy_flag", isBuyFlag());
    			billingFinishIntent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
    			billingFinishIntent.putExtra("put_extra_story_intro_back", getIntentFrom());			
    		}
			// 課金ルート関連の記憶データを抹消する．
        	FuncBuyRoute.clearBuyRouteInfo( getApplicationContext() );
    		// The activity finishes right after the new screen starts, so it does not stay on the
    		// back stack.
    		startActivity(billingFinishIntent);
    		finish();
    		ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingFinish：END");
		}
	}
    
    /**
	 * ひとつ前の位置に戻る
	 *
	 */
    public void billingBack() {
    	// デバッグログ送信
    	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingBack：START");
		Intent billingBackIntent;
		// ロードマップからの購入の場合
		if ( getNowSeasonId() < 4 ) {
			billingBackIntent = ViewEnum.ROADMAP.getIntent(getApplicationContext());
			billingBackIntent.putExtra("put_extra_from_activity", ViewEnum.BILLING);
		} else if ( getNowSeasonId() == 4 ) {
			billingBackIntent = ViewEnum.EXTRA_STORY_INTRO.getIntent(getApplicationContext());
			billingBackIntent.putExtra("put_extra_story_intro_back", getIntentFrom());
		} else {
			billingBackIntent = new Intent();
		}
		// These extras are added whatever the destination, so the previous screen gets back every
		// value it passed in.
		billingBackIntent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
		billingBackIntent.putExtra("put_extra_product_number", getBuyStoryProductNumber());
		billingBackIntent.putExtra("put_extra_item_id", getBuyStoryItemId());
		billingBackIntent.putExtra("put_extra_season_id", getNowSeasonId());
		billingBackIntent.putExtra("put_extra_season_chara_id", getNowCharaId());
		billingBackIntent.putExtra("put_extra_genre_id", getNowGenreId());
		billingBackIntent.putExtra("put_extra_buy_button", getBuyButtonImageName());
		billingBackIntent.putExtra("put_extra_buy_flag", isBuyFlag());
		billingBackIntent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
		startActivity(billingBackIntent);
		finish();
    	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingBack：END");
	}
    
    /** 課金処理の初期化 */
    private void setupBilling() {
		// A spinner covers the screen while the asynchronous helper setup runs.
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.setMessage(MESSAGE_CONNECTION);
		_progressDialog.show();

		_billingHelper = new IabHelper(this);
		// On failure the callback closes the spinner and goes back without an error dialog; on
		// success it marks setup done and starts the purchase.
		_billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
    		public void onIabSetupFinished(IabResult result) {
				if(! result.isSuccess()) {
					// エラーが発生した場合
					_progressDialog.cancel();
					billingBack();
				} else {
			    	// Set before startBuyFlow, because the store screen pauses this activity and
			    	// the onResume that follows must not set up again.
			    	_setUpFlag = true;
			    	_progressDialog.cancel();
			    	startBuyFlow();
			    }
			}
		});
    }
    
    /** 課金実行 */
    private void startBuyFlow() {
    	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "startBuyFlow：START");
    	// The server call comes first; its reply, not this method, launches the store purchase.
    	postStartApi();
    	ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "startBuyFlow：END");
    }

    /**
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A missing RESPONSE_CODE extra defaults to 0 and takes the same branch as a reported
		// success. A result without data (the user backed out) counts as a cancel (1).
		int responseCode = data == null ? 1 : data.getIntExtra("RESPONSE_CODE", 0);
		
		// Example: RESPONSE_CODE 0 with request code 1 reads INAPP_PURCHASE_DATA and
		// INAPP_DATA_SIGNATURE into the fields that postFinishApi sends.
		if(responseCode == 0) {
			switch(requestCode) {
			case ACTION_CHARGE_REQUEST:		// チャージリクエスト
				setPurchaseData(data.getStringExtra("INAPP_PURCHASE_DATA"));
				setSignatureData(data.getStringExtra("INAPP_DATA_SIGNATURE"));
				// Buy type 1 marks a purchase that came back from the store screen; the
				// already-owned path records 0.
				FuncBuyRoute.addBuyType(1);
				// A null or empty purchase string or signature shows the cancel dialog instead of
				// posting to the finish endpoint.
				if(getPurchaseData() == null || getSignatureData() == null || 
						getPurchaseData().length() == 0 || getSignatureData().length() == 0) {
					showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_CANCEL);
				} else {
					postFinishApi();
				}
				break;
			default:
				break;
			}
		} else if(responseCode == 1) {				// キャンセル
			// A cancel goes straight back with no dialog.
			billingBack(false);
		} else {
			showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_CANCEL);
		}
	}

	private void postStartApi() {

		HttpPostHandler httpPostHandler = new HttpPostHandler() {

			@Override
			public void onPostSuccess(String response) {
				
				boolean result = true;
				ApiTraceLog.LogD(getApplicationContext(), "PostStartResuponse : " + response);
				// The raw reply is decoded before it is parsed as JSON; the undecoded text is kept
				// for the error message in the catch block.
				String returnJson = ApiConnectMgr.decodeGetString(response);
				ApiTraceLog.LogD(getApplicationContext(), "decodeGetString : " + returnJson);
				try {
					JSONObject jsonObj = new JSONObject(new String(returnJson));
					String value = jsonObj.optString("result");
					// optString returns "" for a missing key, which is neither "0" nor "false", so
					// a reply without result counts as success.
					if(value == null || value.equals("0") || value.equals("false")) {
						result = false;
					}
					if(! result ) {
						showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR + " ERROR:202");
					}
					else{
						// Kept for the finish post. getString throws when the key is missing,
						// which lands in the catch block below.
						setBuyTempData(jsonObj.getString("buy_temp_data"));
						String purchaseId = jsonObj.getString("purchase_id");
						// 購入処理を継続する
						int buyRet = _billingHelper.startBuyFlow(BillingMain.this, getBuyStoryProductNumber(), 1, purchaseId);
						// 購入済みの場合
						if(buyRet == 7) {
							// 購入済み情報を取得して処理を継続
							IabPurchase purchase = _billingHelper.checkPurchasedItem(getBuyStoryProductNumber());
							if ( purchase != null ) {
								ApiTraceLog.LogD(getApplicationContext(), "Purchase : " + purchase.getPurchaseData());
								setPurchaseData(purchase.getPurchaseData());
								setSignatureData(purchase.getSignatureData());
								FuncBuyRoute.addBuyType(0);
								postFinishApi();
							} 
							// 購入済み情報が取得できなかった場合
							else {
								showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR);
							}
						}
						// 購入処理でエラーが発生した場合
						else if(buyRet == 6) {
							showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_FAIL);
						}
					}
				}
				catch(Exception e) {
					showErrorDialog(MESSAGE_ERROR, response);
				}
				
			}

			@Override
			public void onPostFailed(String response) {
				showErrorDialog(MESSAGE_ERROR, response);
			}
		};

		String getUrlStart = define.url_comfirm_ggl_receipt_start;
		ApiTraceLog.LogD(getApplicationContext(), "getUrlStart : " + getUrlStart);

		HttpPostTask httpPostTask = new HttpPostTask(getApplicationContext(), this, getUrlStart,
				httpPostHandler, true);
		// Only the user id goes to the start endpoint; the purchase details go to the finish call.
		httpPostTask.addPostParam("dlap_uid", dlap_uid);
		httpPostTask.execute();
	}

	private void postFinishApi() {

		HttpPostHandler httpPostHandler = new HttpPostHandler() {

			@Override
			public void onPostSuccess(String response) {
				boolean result = true;
				ApiTraceLog.LogD(getApplicationContext(), "PostFinishResuponse : " + response);
				String returnJson = ApiConnectMgr.decodeGetString(response);
				ApiTraceLog.LogD(getApplicationContext(), "decodeGetString : " + returnJson);
				try {
					//リマーケティング情報保存
			    	FuncTrackRemarketing.tracking( getApplicationContext(), "tokso-en_purchase" );
					JSONObject jsonObj = new JSONObject(new String(returnJson));
					String value = jsonObj.optString("result");
					if(value == null || value.equals("0") || value.equals("false")) {
						result = false;
					}
					if(! result ) {
						showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR + " ERROR:203");
						// Returns early so that give_status is not read from a rejected reply.
						return;
					}
					int status = jsonObj.getInt("give_status");
					ApiTraceLog.LogD(getApplicationContext(), "give_status : " + status);
					// Example: give_status 1 leaves through billingBack(true); 0 or a negative
					// value shows ERROR:207.
					if(status > 0) {
						ApiTraceLog.LogD(getApplicationContext(), "startConsumeFlow : " + status);
						billingBack(true);
					} else {
						showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR + " ERROR:207");
					}
				}
				catch(Exception e) {
					showErrorDialog(MESSAGE_ERROR, response);
				}
			}

			@Override
			public void onPostFailed(String response) {
				showErrorDialog(MESSAGE_ERROR, response);
			}
		};

		String getUrl = define.url_comfirm_ggl_receipt_finish;
		// デバッグ
		ApiTraceLog.LogD(getApplicationContext(), "getUrl : " + getUrl);
		ApiTraceLog.LogD(getApplicationContext(), "purchase_data : " + getPurchaseData());
		ApiTraceLog.LogD(getApplicationContext(), "signature_data : " + getSignatureData());
		ApiTraceLog.LogD(getApplicationContext(), "buy_temp_data : " + getBuyTempData());
		HttpPostTask httpPostTask = new HttpPostTask(getApplicationContext(), this, getUrl, 
				httpPostHandler, true);
		httpPostTask.addPostParam("dlap_uid", dlap_uid);
		// Purchase data and signature come from onActivityResult or from the already-owned
		// purchase; buy_temp_data comes from the start reply.
		httpPostTask.addPostParam("purchase_data", getPurchaseData());
		httpPostTask.addPostParam("signature_data", getSignatureData());
		httpPostTask.addPostParam("buy_temp_data", getBuyTempData());
		// The buy route comes from saved preferences. The buy type is the value recorded by
		// addBuyType, 1 after the store screen and 0 for an owned item.
		httpPostTask.addPostParam("buy_route", String.valueOf(FuncBuyRoute.loadBuyRouteNumber(getApplicationContext())));
		httpPostTask.addPostParam("buy_type", String.valueOf(FuncBuyRoute.loadBuyTypeNumber()));
		// 実行
		httpPostTask.execute();
    }
    
    /** エラーダイアログ表示 */
    public void showErrorDialog(String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				billingBack(false);
			}
		});
		// The dialog cannot be cancelled, so OK is the only way out and it always goes back
		// through billingBack(false).
		alertDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
    public void showSuccessDialog() {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setTitle(MESSAGE_PURCHASE_SUCCESS);
    	alertDialogBuilder.setMessage(MESSAGE_BOUGHT_SUCCESS);
    	alertDialogBuilder.setPositiveButton("OK",
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    			// OK here takes the completed-purchase route, which also clears the saved
    			// buy-route data.
    			billingBack(true);
    		}
    	});
    	alertDialogBuilder.setCancelable(false);
    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }
    
    private void switchMessage(Context context) {
		    	
    	// A package name whose end matches ".en$", for example one ending in ".en", selects the
    	// English texts; every other name gets the Japanese texts.
    	String patternStr = ".en$";
    	Pattern pattern = Pattern.compile(patternStr);
    	Matcher matcher = pattern.matcher(context.getPackageName());
    	boolean isFindStr = matcher.find();
    	if(isFindStr){
    		MESSAGE_CONNECTION = "Processing...";
    		MESSAGE_ERROR = "Error";
    		MESSAGE_PURCHASE_FAIL = "Failed to complete purchase.";
    		MESSAGE_UNEXPECTED_ERROR = "An unexpected error has occurred.";
    		MESSAGE_PURCHASE_CANCEL = "Purchase has been cancelled.";
    		MESSAGE_PURCHASE_SUCCESS = "Purchase complete";
    		MESSAGE_BOUGHT_SUCCESS = "Purchased.";
    		MESSAGE_CONFIRM = "Confirming";
    		MESSAGE_RESUME_PROCESS = "Restarting previously interrupted action.";
    	}
    	else{
    		MESSAGE_CONNECTION = "処理中・・・";
    		MESSAGE_ERROR = "エラー";
    		MESSAGE_PURCHASE_FAIL = "購入処理が失敗しました";
    		MESSAGE_UNEXPECTED_ERROR = "予期せぬエラーが発生しました。";
    		MESSAGE_PURCHASE_CANCEL = "購入処理がキャンセルされました";
    		MESSAGE_PURCHASE_SUCCESS = "購入成功";
    		MESSAGE_BOUGHT_SUCCESS = "購入しました。";
    		MESSAGE_CONFIRM = "確認";
    		MESSAGE_RESUME_PROCESS = "前回中断した処理を再開します。";
    	}
    }
    
    /**
	 * [ストーリー]　シーズンID登録メソッド
	 *
	 * @param seasonId
	 */
	protected void setNowSeasonId(int seasonId) {
		// The season id selects the destination in both back routes and decides whether the
		// intro-back extra is read.
		this.memorySeasonId = seasonId;
	}

	/**
	 * [ストーリー]　シーズンIDを取得
	 *
	 * @return　int memorySeasonId
	 */
	protected int getNowSeasonId() {
		return memorySeasonId;
	}

	/**
	 * [ストーリー]　キャラID登録メソッド
	 *
	 * @param charaId
	 */
	protected void setNowCharaId(int charaId) {
		this.memoryCharaId = charaId;
	}

	/**
	 * [ストーリー]　キャラIDを取得
	 *
	 * @return　int memoryCharaId
	 */
	protected int getNowCharaId() {
		return memoryCharaId;
	}

	/**
	 * [ストーリー]　ジャンルID登録メソッド
	 *
	 * @param genreId
	 */
	protected void setNowGenreId(int genreId) {
		this.memoryGenreId = genreId;
	}

	/**
	 * [ストーリー]　ジャンルIDを取得
	 *
	 * @return　int memoryGenreId
	 */
	protected int getNowGenreId() {
		return memoryGenreId;
	}

	/**
	 * [ストーリー]　ストーリータイプID登録メソッド
	 *
	 * @param gStoryTypeId
	 */
	protected void setNowGStoryTypeId(int gStoryTypeId) {
		this.memoryGStoryTypeId = gStoryTypeId;
	}

	/**
	 * [ストーリー]　ストーリータイプを取得
	 *
	 * @return　int memoryGStoryTypeId
	 */
	protected int getNowGStoryTypeId() {
		return memoryGStoryTypeId;
	}
	
	protected void setBuyButtonImageName( String name ){
		this.memoryButtonImageName = name;
	}
	
	protected String getBuyButtonImageName(){
		return this.memoryButtonImageName;
	}
	
	public boolean isBuyFlag() {
		return memoryBuyFlag;
	}

	public void setBuyFlag(boolean buyFlag) {
		this.memoryBuyFlag = buyFlag;
	}

	protected void setBuyStoryProductNumber( String no ){
		this.memoryProductNumber = no;
	}
	
	/**
	 * Also serves as the product id for the already-owned lookup.
	 */
	protected String getBuyStoryProductNumber(){
		return this.memoryProductNumber;
	}
	
	protected void setBuyStoryItemId( String id ){
		this.memoryItemId = id;
	}
	
	protected String getBuyStoryItemId(){
		return this.memoryItemId;
	}
	
	protected void setFreeDisplayFlag( int flag ){
		this.memoryFreeDisplayFlag = flag;
	}
	
	protected int getFreeDisplayFlag(){
		return this.memoryFreeDisplayFlag;
	}

	/**
	 * Set only for season 4 in onCreate, so for other seasons it stays 0.
	 */
	protected void setIntentFrom( int id ) {
		this.memoryIntentFrom = id;
	}
	
	protected int getIntentFrom() {
		return this.memoryIntentFrom;
	}
	
	/**
	 * Filled before postFinishApi runs and posted as purchase_data.
	 */
	protected String purchaseData = null;
	/**
	 * Posted as signature_data alongside the purchase data.
	 */
	protected String signatureData = null;
	/**
	 * Set from the start reply's buy_temp_data; stays null if that reply fails before the key is
	 * read.
	 */
	protected String buyTempData = null;	
	
	protected String getPurchaseData(){
		return this.purchaseData;
	}
	
	protected void setPurchaseData( String _purchaseData ){
		this.purchaseData = _purchaseData;
	}
	
	protected String getSignatureData(){
		return this.signatureData;
	}
	
	protected void setSignatureData( String _signatureData ){
		this.signatureData = _signatureData;
	}
	
	protected String getBuyTempData(){
		return this.buyTempData;
	}
	
	protected void setBuyTempData( String _buyTempData ){
		this.buyTempData = _buyTempData;
	}
}
