/*
 * Decides whether badge icons on news and campaign entries are shown, and builds news page
 * addresses that carry unseen flags for the up-coming and error-info badges. deployNewBadgeData
 * fills a static map from a JSON object, keyed by each entry's mark type. createView,
 * getNewBadgeFlg, saveNewBadgeFlg and both URL builders read that map, so it must be filled first.
 * A badge counts as unseen while its server flag is on and the stored start-plus-end date string
 * differs from the entry's; saving that string marks it seen. When createView cannot produce an
 * icon, the whole function is switched off in preferences.
 */
package com.renralia.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.api.dto.ApiNewBadgeDataDto;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FuncNewBadge {
	public static final String JSON_KEY_NAME_NEW_BADGE = "new_badge";

	public static final int NEW_BADGE_TYPE_NEWS = 1;
	public static final int NEW_BADGE_TYPE_CAMPAIGN = 2;
	public static final int NEW_BADGE_TYPE_UP_COMING = 4;
	public static final int NEW_BADGE_TYPE_ERROR_INFO = 5;

	private static final String KEY_NEWS_BADGE = "NEWS_BADGE";
	private static final String KEY_NEWS_CAMPAIGN = "NEWS_CAMPAIGN";
	private static final String KEY_COMING_BADGE = "UP_COMING_BADGE";
	private static final String KEY_ERROR_INFO_BADGE = "ERROR_INFO_BADGE";

	public static final String NEW_BADGE_SCHEME_PATH = "badge_path";
	public static final String NEW_BADGE_SCHEME_ACTION = "badge_action";

	public static final String NEW_BADGE_PARAMS_UP_COMING = "news_notice";
	public static final String NEW_BADGE_PARAMS_ERROR_INFO = "news_error";

	private static final String NAME = "FUNC_NEW_BADGE";

	private static final String NEW_BADGE_FLAG_OFF = "0";
	private static final String NEW_BADGE_FLAG_ON = "1";

	private static String viewFileNameNews = "icon_mark_home";
	private static String viewFileNameCampaign = "icon_mark_campaign";

	/**
	 * Shared by every createView call and overwritten by each one; it holds the bitmap last set on
	 * an icon.
	 */
	private static Bitmap newBadgeBitmap = null;

	/**
	 * Keyed by mark type, not by the JSON key; each deployNewBadgeData call made while the
	 * function is provided rebuilds it from scratch.
	 */
	private static Map<Integer, ApiNewBadgeDataDto> newBadgeDataMap;

	private static boolean isProvide(Context context) {
		return FuncPreferences.loadFunctionProvide(context, FuncNewBadge.NAME);
	}

	public static void setProvide(Context context, boolean provide) {
		FuncPreferences.saveFunctionProvide(context, FuncNewBadge.NAME, provide);
	}

	public static void createViewNews(Context context, ImageView newBadgeIcon) {
		createView(context, newBadgeIcon, FuncNewBadge.NEW_BADGE_TYPE_NEWS);
	}

	public static void createViewCampaign(Context context, ImageView newBadgeIcon) {
		createView(context, newBadgeIcon, FuncNewBadge.NEW_BADGE_TYPE_CAMPAIGN);
	}

	/**
	 * Only the news and campaign types map to an image name; any other type ends in
	 * setCannotProvide, which hides the icon and turns the function off for later calls too.
	 */
	public static void createView(Context context, ImageView newBadgeIcon, int newBadgeType) {
		if (FuncNewBadge.isProvide(context)) {
			String viewFileName = null;
			byte[] imgData = null;

			switch (newBadgeType) {
			case FuncNewBadge.NEW_BADGE_TYPE_NEWS:
				viewFileName = viewFileNameNews;
				break;
			case FuncNewBadge.NEW_BADGE_TYPE_CAMPAIGN:
				viewFileName = viewFileNameCampaign;
				break;
			default:
				break;
			}

			if (viewFileName != null) {
				try {
					// Stored bytes are tried first; a failed read is logged and leaves imgData
					// null, so the resource fallback below runs.
					imgData = ApiBitmapByte.loadFileData(context, viewFileName);
				} catch (IOException e) {
					FuncSendError.writeLog(context, e);
				}
			}

			if (imgData == null) {
				if (viewFileName == null) {
					FuncNewBadge.setCannotProvide(context, newBadgeIcon);
					return;
				} else {
					try {
						// Fallback that looks the same name up through getBitmapFromActivity,
						// which can throw the three caught exceptions.
						newBadgeBitmap = ApiBitmapByte.getBitmapFromActivity(context, viewFileName);
					} catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
						// No bitmap of an earlier badge may stand in for this one.
						newBadgeBitmap = null;
					}
					if (newBadgeBitmap == null) {
						FuncNewBadge.setCannotProvide(context, newBadgeIcon);
						return;
					}
				}
			} else {
				newBadgeBitmap = ApiBitmapByte.getBitmapFromByte(imgData);
			}

			newBadgeIcon.setImageBitmap(newBadgeBitmap);
			// The icon keeps its bitmap either way; INVISIBLE rather than GONE keeps its layout
			// space.
			if (FuncNewBadge.getNewBadgeFlg(context, newBadgeType)) {
				newBadgeIcon.setVisibility(View.VISIBLE);
			} else {
				newBadgeIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			FuncNewBadge.setCannotProvide(context, newBadgeIcon);
		}

	}

	/**
	 * Hides and cleans the view, then switches the function off in preferences, so isProvide stays
	 * false until setProvide(true) is called again.
	 */
	private static void setCannotProvide(Context context, ImageView newBadgeIcon) {
		newBadgeIcon.setVisibility(View.INVISIBLE);
		ApiUtility.cleanupView(newBadgeIcon);
		FuncNewBadge.setProvide(context, false);
	}

	/**
	 * True when the URL text contains the badge_action marker anywhere in it.
	 */
	public static boolean checkBadgeActionLink(String url) {
		if (url.contains(FuncNewBadge.NEW_BADGE_SCHEME_ACTION)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false when the function is off, the JSON is null, get throws JSONException, or the
	 * DTO reports a parse error; after an early false the map keeps the entries added before the
	 * failure. Two entries with the same mark type leave only the one read later.
	 */
	@SuppressLint("UseSparseArrays")
	public static boolean deployNewBadgeData(Context context, JSONObject jsonNewBadgeData) {
		if (FuncNewBadge.isProvide(context)) {
			newBadgeDataMap = new HashMap<Integer, ApiNewBadgeDataDto>();

			if (jsonNewBadgeData != null) {

				String key;
				for (Iterator<String> newBadgeIte = jsonNewBadgeData.keys(); newBadgeIte.hasNext();) {
					key = newBadgeIte.next();
					ApiNewBadgeDataDto newBadgeData;
					try {
						newBadgeData = new ApiNewBadgeDataDto((JSONObject) jsonNewBadgeData.get(key));
					} catch (JSONException e) {
						return false;
					}

					if (newBadgeData.isParseError()) {
						return false;
					}
					newBadgeDataMap.put(newBadgeData.getAppliMarkType(), newBadgeData);
				}
			} else {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Maps a badge type to its preferences key; unknown types give null.
	 */
	private static String getNewBadgeTypeKey(int newBadgeType) {
		String key = null;
		switch (newBadgeType) {
		case FuncNewBadge.NEW_BADGE_TYPE_NEWS:
			key = FuncNewBadge.KEY_NEWS_BADGE;
			break;
		case FuncNewBadge.NEW_BADGE_TYPE_CAMPAIGN:
			key = FuncNewBadge.KEY_NEWS_CAMPAIGN;
			break;
		case FuncNewBadge.NEW_BADGE_TYPE_UP_COMING:
			key = FuncNewBadge.KEY_COMING_BADGE;
			break;
		case FuncNewBadge.NEW_BADGE_TYPE_ERROR_INFO:
			key = FuncNewBadge.KEY_ERROR_INFO_BADGE;
			break;
		default:
			break;
		}

		return key;
	}

	/**
	 * Marks a badge as seen by storing its start date followed by its end date under the type's
	 * key; returns true only when an entry exists and its mark flag is on. Example: start S and
	 * end E store SE, and getNewBadgeFlg stays false until an entry with a different start or end
	 * arrives.
	 */
	public static boolean saveNewBadgeFlg(Context context, int newBadgeType) {
		if (FuncNewBadge.isProvide(context)) {
			ApiNewBadgeDataDto newBadgeData = FuncNewBadge.newBadgeDataMap.get(newBadgeType);
			if (newBadgeData != null) {
				boolean markFlg = newBadgeData.getNewMarkFlag();
				String markStartDate = newBadgeData.getMarkDisplayStartDate();
				String markEndDate = newBadgeData.getMarkDisplayEndDate();
				String markDate = markStartDate + markEndDate;
				if (markFlg) {
					String key = getNewBadgeTypeKey(newBadgeType);
					ApiPreferences.saveNewBadgeDate(context, markDate, key);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean getNewBadgeFlg(Context context, int newBadgeType) {
		if (FuncNewBadge.isProvide(context)) {
			ApiNewBadgeDataDto newBadgeData = FuncNewBadge.newBadgeDataMap.get(newBadgeType);
			if (newBadgeData != null) {
				boolean markFlg = newBadgeData.getNewMarkFlag();
				String markStartDate = newBadgeData.getMarkDisplayStartDate();
				String markEndDate = newBadgeData.getMarkDisplayEndDate();
				String markDate = markStartDate + markEndDate;
				if (markFlg) {
					String key = getNewBadgeTypeKey(newBadgeType);
					String date = ApiPreferences.loadNewBadgeDate(context, key);
					// Any stored value other than the current concatenation, including none,
					// counts as unseen.
					if (!markDate.equals(date)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Fills define.url_news in this order: display file name, app UID, contents ID, up-coming
	 * flag, error-info flag, each flag being "1" while that badge is unseen.
	 */
	public static String getNewBadgeNewsUrl(Context context, String topNewsDisplayFileName, ImageView newBadgeIcon) {
		String upComingFlg = FuncNewBadge.NEW_BADGE_FLAG_OFF;
		String errorInfoFlg = FuncNewBadge.NEW_BADGE_FLAG_OFF;

		if (getNewBadgeFlg(context, FuncNewBadge.NEW_BADGE_TYPE_UP_COMING)) {
			upComingFlg = FuncNewBadge.NEW_BADGE_FLAG_ON;
		}

		if (getNewBadgeFlg(context, FuncNewBadge.NEW_BADGE_TYPE_ERROR_INFO)) {
			errorInfoFlg = FuncNewBadge.NEW_BADGE_FLAG_ON;
		}

		return String.format(define.url_news, topNewsDisplayFileName, ApiPreferences.loadAplUid(context),
				define.APPLI_CONTENTS_ID, upComingFlg, errorInfoFlg);
	}

	public static String getNewBadgeTypeUrl(Context context, String badgeAction, String badgeUrl) {
		String loadUrl;
		String upComingFlg = FuncNewBadge.NEW_BADGE_FLAG_OFF;
		String errorInfoFlg = FuncNewBadge.NEW_BADGE_FLAG_OFF;

		if (getNewBadgeFlg(context, FuncNewBadge.NEW_BADGE_TYPE_UP_COMING)) {
			upComingFlg = FuncNewBadge.NEW_BADGE_FLAG_ON;
		}

		if (getNewBadgeFlg(context, FuncNewBadge.NEW_BADGE_TYPE_ERROR_INFO)) {
			errorInfoFlg = FuncNewBadge.NEW_BADGE_FLAG_ON;
		}

		// Opening the page a badge points to marks that badge seen and sends its flag as "0" in
		// this URL; at most one of the two badges is handled per call.
		if (badgeAction.equals(FuncNewBadge.NEW_BADGE_PARAMS_UP_COMING)
				&& upComingFlg.equals(FuncNewBadge.NEW_BADGE_FLAG_ON)) {
			FuncNewBadge.saveNewBadgeFlg(context, FuncNewBadge.NEW_BADGE_TYPE_UP_COMING);
			upComingFlg = FuncNewBadge.NEW_BADGE_FLAG_OFF;
		} else if (badgeAction.equals(FuncNewBadge.NEW_BADGE_PARAMS_ERROR_INFO)
				&& errorInfoFlg.equals(FuncNewBadge.NEW_BADGE_FLAG_ON)) {
			FuncNewBadge.saveNewBadgeFlg(context, FuncNewBadge.NEW_BADGE_TYPE_ERROR_INFO);
			errorInfoFlg = FuncNewBadge.NEW_BADGE_FLAG_OFF;
		}

		// A path that starts at /cgi-bin is used as it is; a longer address is cut to the part
		// from its first /cgi-bin, which drops the scheme and host; null or empty falls back to
		// the view page keyed by the action.
		if (badgeUrl != null && !badgeUrl.equals("")) {
			if (badgeUrl.startsWith("/cgi-bin")) {
				loadUrl = badgeUrl;
			} else {
				loadUrl = badgeUrl.substring(badgeUrl.indexOf("/cgi-bin"));
			}
		} else {
			loadUrl = String.format("/cgi-bin/appli/view_pg.cgi?tf=%s&", badgeAction);
		}

		return String.format(define.url_news_info, loadUrl, ApiPreferences.loadAplUid(context), upComingFlg,
				errorInfoFlg);
	}

}
