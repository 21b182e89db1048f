package com.renralia.function;

import android.content.Context;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiPreferences;

import java.util.Iterator;

import org.json.JSONObject;

/** The game files (BGM, sound effects, images) fetched from the server's download list as the first-download screen stores them. */
public final class DownloadedFiles {

	private DownloadedFiles() {
	}

	public static void fetch(Context ctx) throws Exception {
		JSONObject list = ApiCreateWiget.returnEncodingCode(ApiDlGetStatus.getFirstDlData(ctx));
		for (Iterator<String> keys = list.keys(); keys.hasNext();) {
			JSONObject dl = list.getJSONObject(keys.next());
			String name = dl.getString("file_name");
			ApiPreferences.savedlDataVer(ctx, name, Integer.parseInt(dl.getString("ver")));
			ApiBitmapByte.saveFileData(ctx, name, ApiGetBinaryFromServer.getBinaryFromImgName(name));
		}
	}
}
