// Stand-in for the game's server (every define.url_* address and the fraud-check, ad-conversion, support and licence addresses), for tests and the start class.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's server: every address the app calls (define.url_*, the fraud-check,
 * ad-conversion, support and licence addresses), answered by request path on 127.0.0.1.
 *
 * <p>{@link #start()} starts it on a free port and points the JVM's HTTP proxy
 * (http.proxyHost/http.proxyPort) at it, so the app's requests for its example hosts arrive here
 * in absolute form. JSON API replies are the UTF-8 JSON text in URL-safe Base64 without padding
 * (the app's protocol encoding, see ApiConnectMgr); downloads are raw; pages are small HTML.
 *
 * <p>State kept: issued user ids (with their transfer main/sub ids), policy agreement per user,
 * purchases begun and items granted per user, and the last story whose chapter page a user
 * opened (the "continue" story on home). The catalogue comes from {@code catalogue.json} beside
 * this class on the class path (stubs/server/data/stubserver/catalogue.json); download files are
 * placeholders made in code ({@link Placeholders}), and init.zip is built from them.
 *
 * <p>Every request is recorded ({@link #getRequests()}). Tests may set the knobs
 * ({@link #setMaintenance}, {@link #setLatestAppVersion}, ...).
 */
public class GameServer {

	/** Path of every app API, under the app domain's "/v3/ggl". */
	private static final String APPLI = "/v3/ggl/cgi-bin/appli/";
	private static final String BILLING = "/v3/ggl/php/billing/";
	private static final String INIT = "/v3/ggl/init/";
	private static final String BANNER_DIR = "/v3/ggl/img/banner/";
	private static final String STILL_DIR = "/v3/common/img/download/ggl/";
	private static final String FRAUD_DIR = "/ps_en/common/";

	/** One request as received. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		/** Raw query string, or null. */
		public final String query;
		/** Body as UTF-8 text ("" for none). */
		public final String body;

		Request(String method, String host, String path, String query, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** A parameter from the query, the JSON body or the form body; null when absent. */
		public String param(String name) {
			String value = formValue(query, name);
			if (value != null) {
				return value;
			}
			JSONObject json = json();
			if (json != null) {
				return json.has(name) ? json.optString(name) : null;
			}
			return formValue(body, name);
		}

		/** The body as a JSON object, or null when it is not one. */
		public JSONObject json() {
			String text = body.trim();
			if (!text.startsWith("{")) {
				return null;
			}
			try {
				return new JSONObject(text);
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
		}
	}

	/** A user the server issued. */
	private static final class User {
		final String mainId;
		final String subId;
		boolean agreed = false;
		/** buy_temp_data -> purchase_id of purchases begun and not yet granted. */
		final Map<String, String> begun = new LinkedHashMap<String, String>();
		/** Product numbers granted. */
		final Set<String> owned = new LinkedHashSet<String>();
		/** gstory_type_id of the last chapter page opened, 0 for none. */
		int lastStory = 0;

		User(String mainId, String subId) {
			this.mainId = mainId;
			this.subId = subId;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final JSONObject catalogue;
	/** Download files in list order: file_name -> version. */
	private final Map<String, Integer> files = new LinkedHashMap<String, Integer>();
	/** Sizes of generated images: file name -> {width, height}. */
	private final Map<String, int[]> imageSizes = new TreeMap<String, int[]>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Integer> failures = new LinkedHashMap<String, Integer>();
	private final Random random = new Random();
	private long nextUid = 10000001L;
	private int nextPurchase = 1;

	private boolean maintenance = false;
	private int latestAppVersion = 0;
	private boolean newsFlag = false;
	private String popupWindowId;
	private int lastUpdate;
	private boolean zipAvailable = true;

	private GameServer() throws IOException {
		catalogue = loadCatalogue();
		lastUpdate = catalogue.optInt("last_update");
		popupWindowId = catalogue.optJSONObject("home").optString("popup_window_id", "0");
		collectFiles();
		executor = Executors.newCachedThreadPool();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	/** Starts a server on a free loopback port and points http.proxyHost/http.proxyPort at it. */
	public static GameServer start() throws IOException {
		GameServer gameServer = new GameServer();
		gameServer.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gameServer.getPort()));
		return gameServer;
	}

	/** Stops the server and takes the proxy settings back if they still point at it. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	// ---- what tests read -------------------------------------------------------------------

	/** Every request received, oldest first. */
	public List<Request> getRequests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The requests whose path ends with the given text (e.g. "appli_get_status2.cgi"). */
	public List<Request> getRequests(String pathSuffix) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : getRequests()) {
			if (request.path.endsWith(pathSuffix)) {
				found.add(request);
			}
		}
		return found;
	}

	/** The last request whose path ends with the given text, or null. */
	public Request getLastRequest(String pathSuffix) {
		List<Request> found = getRequests(pathSuffix);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** The user ids issued, in order. */
	public synchronized List<String> getUserIds() {
		return new ArrayList<String>(users.keySet());
	}

	public synchronized boolean hasAgreed(String uid) {
		User user = users.get(uid);
		return user != null && user.agreed;
	}

	/** purchase_id of each purchase the user began that was not granted. */
	public synchronized List<String> getPurchasesBegun(String uid) {
		User user = users.get(uid);
		return user == null ? new ArrayList<String>() : new ArrayList<String>(user.begun.values());
	}

	/** Product numbers granted to the user. */
	public synchronized Set<String> getOwnedProducts(String uid) {
		User user = users.get(uid);
		return user == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(user.owned);
	}

	/** The download list: file_name -> version. */
	public synchronized Map<String, Integer> getFiles() {
		return new LinkedHashMap<String, Integer>(files);
	}

	// ---- knobs -------------------------------------------------------------------------------

	/** maintenance_flag in the status replies. */
	public synchronized void setMaintenance(boolean maintenance) {
		this.maintenance = maintenance;
	}

	/** update_flag is 1 for an apl_ver below this version (0, the default: never). */
	public synchronized void setLatestAppVersion(int version) {
		this.latestAppVersion = version;
	}

	/** news_flag in the home status (default off). */
	public synchronized void setNewsFlag(boolean on) {
		this.newsFlag = on;
	}

	/** popup_window_id of the popup window; "0" means none. */
	public synchronized void setPopupWindowId(String id) {
		this.popupWindowId = id;
	}

	/** last_update in the home status: a value above the stored one makes the app download again. */
	public synchronized void setLastUpdate(int lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/** The version of a download file (adds the file when it is new). */
	public synchronized void setFileVersion(String fileName, int version) {
		files.put(fileName, version);
	}

	/** Whether init.zip is offered (otherwise it answers 404 and the app downloads file by file). */
	public synchronized void setZipAvailable(boolean available) {
		this.zipAvailable = available;
	}

	/** Grants the product to the user, as a finished purchase does (a paid story on home's continue). */
	public synchronized void grant(String uid, String productNumber) {
		users.get(uid).owned.add(productNumber);
	}

	/** The next {@code count} requests whose path ends with the suffix fail with status 503. */
	public synchronized void failNext(String pathSuffix, int count) {
		failures.put(pathSuffix, count);
	}

	// ---- dispatch ----------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Request request = new Request(exchange.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(), body);
			requests.add(request);
			if (takeFailure(request.path)) {
				send(exchange, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
				return;
			}
			answer(exchange, request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private synchronized boolean takeFailure(String path) {
		for (Map.Entry<String, Integer> failure : failures.entrySet()) {
			if (path.endsWith(failure.getKey()) && failure.getValue() > 0) {
				failure.setValue(failure.getValue() - 1);
				return true;
			}
		}
		return false;
	}

	private void answer(HttpExchange exchange, Request request) throws IOException {
		String path = request.path;
		if (path.startsWith(APPLI)) {
			JSONObject reply = appliApi(path.substring(APPLI.length()), request);
			if (reply != null) {
				sendApi(exchange, reply);
				return;
			}
		} else if (path.startsWith(BILLING + "comfirm_ggl_receipt_start.php")) {
			sendApi(exchange, billingStart(request));
			return;
		} else if (path.startsWith(BILLING + "comfirm_ggl_receipt_finish.php")) {
			sendApi(exchange, billingFinish(request));
			return;
		} else if (path.startsWith(BILLING + "comfirm_ggl_receipt.php")) {
			// Ahead-ticket confirmation: fetched raw (not encoded); tells whether the product is granted.
			boolean owned = getOwnedProducts(request.param("dlap_uid")).contains(request.param("product_number"));
			send(exchange, 200, "application/json", obj("result", owned ? 1 : 0).toString().getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.startsWith(INIT)) {
			byte[] data = initFile(decode(path.substring(INIT.length())));
			if (data != null) {
				send(exchange, 200, "application/octet-stream", data);
				return;
			}
		} else if (path.startsWith(BANNER_DIR) || path.startsWith(STILL_DIR)) {
			byte[] data = image(decode(path.substring(path.lastIndexOf('/') + 1)));
			if (data != null) {
				send(exchange, 200, "image/png", data);
				return;
			}
		} else if (path.startsWith(FRAUD_DIR)) {
			JSONArray lines = catalogue.optJSONObject("fraud_files").optJSONArray(decode(path.substring(FRAUD_DIR.length())));
			if (lines != null) {
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < lines.length(); i++) {
					text.append(lines.optString(i)).append('\n');
				}
				send(exchange, 200, "text/plain; charset=UTF-8", text.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
		} else if (path.equals("/ps_en/bin/errorreport.php")) {
			// Fraud-check report: recorded above.
			sendApi(exchange, obj("result", 1));
			return;
		}
		if (path.endsWith(".cgi") || path.endsWith(".html") || path.endsWith(".php")) {
			send(exchange, 200, "text/html; charset=UTF-8", page(request).getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
	}

	/** JSON APIs under cgi-bin/appli; null for a page. */
	private JSONObject appliApi(String name, Request request) {
		String uid = request.param("dlap_uid");
		switch (name) {
		case "transfer_user_id_create.cgi":
			return userIdCreate(uid);
		case "appli_check_status.cgi":
		case "appli_check_agreement.cgi":
			return appliStatus(uid, request.param("apl_ver"));
		case "appli_reg_agreement.cgi":
			return regAgreement(uid);
		case "appli_get_status2.cgi":
			return homeStatus(uid, request);
		case "appli_get_popupwindow.cgi":
			return popupWindow();
		case "appli_download_list.cgi":
			return downloadList();
		case "appli_get_season.cgi":
			return seasons();
		case "appli_get_genre_for_season.cgi":
			return genresForSeason(intParam(request, "season_id"));
		case "appli_get_season_story_genre.cgi":
			return charasAndStories(uid, intParam(request, "season_id"));
		case "appli_get_chara_for_season.cgi":
			return obj("chara", charas(intParam(request, "season_id")));
		case "appli_get_story_for_genre.cgi":
			return storiesForGenre(uid, intParam(request, "season_id"), intParam(request, "gstory_id"));
		case "appli_get_genre_story.cgi":
			return genreStory(uid, intParam(request, "gstory_id"));
		case "appli_get_prologue.cgi":
			return prologue();
		case "appli_reg_device_ex.cgi":
			return obj("result", 1, "time_zone_number", 0);
		case "identify_device.cgi":
		case "appli_send_error.cgi":
		case "appli_errorreport_handler.cgi":
		case "push_open_result.cgi":
		case "transfer_illegal_user_handler.cgi":
			// Reports: what the app sent is in the request record.
			return obj("result", 1);
		default:
			return null;
		}
	}

	// ---- users, status, policy ---------------------------------------------------------------

	/** The user for the uid, or a new user (new numeric uid) for an empty or unknown one. */
	private synchronized JSONObject userIdCreate(String uid) {
		if (uid == null || !users.containsKey(uid)) {
			uid = String.valueOf(nextUid++);
			users.put(uid, new User(randomId(8), String.format("%04d", random.nextInt(10000))));
		}
		User user = users.get(uid);
		return obj("data00", obj("dlap_uid", uid, "main_id", user.mainId, "sub_id", user.subId));
	}

	private synchronized JSONObject appliStatus(String uid, String aplVer) {
		boolean update;
		try {
			update = Integer.parseInt(aplVer) < latestAppVersion;
		} catch (NumberFormatException e) {
			update = false;
		}
		User user = users.get(uid);
		return obj("update_flag", update ? 1 : 0, "maintenance_flag", maintenance ? 1 : 0,
				"agreement_flag", (user != null && user.agreed) ? 0 : 1);
	}

	private synchronized JSONObject regAgreement(String uid) {
		User user = users.get(uid);
		if (user == null) {
			return obj("result", 0);
		}
		user.agreed = true;
		return obj("result", 1);
	}

	private synchronized JSONObject homeStatus(String uid, Request request) {
		JSONObject home = catalogue.optJSONObject("home");
		JSONObject reply = obj("news_filename", home.optString("news_filename"), "news_flag", newsFlag ? 1 : 0,
				"last_update", lastUpdate, "pop_disp_span", home.optInt("pop_disp_span"),
				"invite_display_flag", home.optInt("invite_display_flag"));
		String base = "http://" + request.host;
		JSONArray banners = catalogue.optJSONArray("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject banner = banners.optJSONObject(i);
			String suffix = banner.optInt("type") == 1 ? "" : "_" + banner.optInt("type");
			String url = banner.optString("url");
			put(reply, "lead_img_path" + suffix, base + BANNER_DIR + banner.optString("image"));
			put(reply, "lead_url" + suffix, url.startsWith("/") ? base + "/v3/ggl" + url : url);
		}
		// Continue: the last story whose chapter page the user opened, else the first story.
		User user = users.get(uid);
		JSONObject story = story(user != null ? user.lastStory : 0);
		if (story == null) {
			story = catalogue.optJSONArray("stories").optJSONObject(0);
		}
		put(reply, "continue_gstory", story.optInt("gstory_type_id"));
		put(reply, "continue_genre_id", story.optInt("genre_id"));
		put(reply, "continue_season_chara_id", story.optInt("season_chara_id"));
		put(reply, "continue_scenario_name", story.optString("title"));
		put(reply, "continue_scenario_id", story.optInt("scenario_id"));
		put(reply, "continue_payment_flag", paid(uid, story) ? 1 : 0);
		JSONObject prologue = prologueOfGenre(1);
		put(reply, "type", prologue.optInt("type"));
		put(reply, "id", prologue.optInt("id"));
		JSONObject badges = new JSONObject();
		JSONArray list = catalogue.optJSONArray("new_badges");
		for (int i = 0; i < list.length(); i++) {
			JSONObject badge = list.optJSONObject(i);
			put(badges, String.format("badge%02d", i), obj("appli_mark_type", String.valueOf(badge.optInt("appli_mark_type")),
					"new_mark_flag", String.valueOf(badge.optInt("new_mark_flag")),
					"mark_display_start_date", badge.optString("mark_display_start_date"),
					"mark_display_end_date", badge.optString("mark_display_end_date")));
		}
		put(reply, "new_badge", badges);
		return reply;
	}

	private synchronized JSONObject popupWindow() {
		boolean none = popupWindowId == null || popupWindowId.isEmpty() || popupWindowId.equals("0");
		return obj("popup_window_id", none ? "0" : popupWindowId,
				"link_url", none ? "" : catalogue.optJSONObject("home").optString("popup_window_link"));
	}

	// ---- catalogue -------------------------------------------------------------------------

	private JSONObject seasons() {
		JSONObject list = new JSONObject();
		JSONArray seasons = catalogue.optJSONArray("seasons");
		for (int i = 0; i < seasons.length(); i++) {
			JSONObject season = seasons.optJSONObject(i);
			put(list, String.format("season%02d", i), obj("m_season_id", String.valueOf(season.optInt("season_id")),
					"season_name", season.optString("name"), "file_name", season.optString("file_name")));
		}
		return obj("season", list);
	}

	private JSONObject genresForSeason(int seasonId) {
		JSONObject list = new JSONObject();
		for (JSONObject genre : genres(seasonId)) {
			put(list, String.format("genre%02d", genre.optInt("genre_id")), obj("genre_id", String.valueOf(genre.optInt("genre_id")),
					"sort_number", String.valueOf(genre.optInt("sort_number")),
					"genre_image_file_name", genre.optString("genre_image_file_name")));
		}
		return obj("genre", list);
	}

	/** "chara" of a season: charaNN -> season_chara_id, ring image, display flag. */
	private JSONObject charas(int seasonId) {
		JSONObject list = new JSONObject();
		JSONArray charas = catalogue.optJSONArray("characters");
		for (int i = 0; i < charas.length(); i++) {
			JSONObject chara = charas.optJSONObject(i);
			if (chara.optInt("season_id") == seasonId) {
				put(list, String.format("chara%02d", chara.optInt("season_chara_id")), obj(
						"season_chara_id", String.valueOf(chara.optInt("season_chara_id")),
						"chara_image_file_name", chara.optString("chara_image_file_name"), "display_flg", "1"));
			}
		}
		return list;
	}

	/** Roadmap data: "chara" and "story" genreNN -> charaNN -> story, keyed by genre_id and season_chara_id. */
	private synchronized JSONObject charasAndStories(String uid, int seasonId) {
		JSONObject stories = new JSONObject();
		for (JSONObject story : stories(seasonId)) {
			String genreKey = String.format("genre%02d", story.optInt("genre_id"));
			JSONObject genre = stories.optJSONObject(genreKey);
			if (genre == null) {
				genre = new JSONObject();
				put(stories, genreKey, genre);
			}
			put(genre, String.format("chara%02d", story.optInt("season_chara_id")), storyJson(uid, story));
		}
		return obj("chara", charas(seasonId), "story", stories);
	}

	/**
	 * Story select / intro data: "story" genreNN (NN from 0 in genre order) -> m_genre_id and
	 * story_list storyNN (from 0). With a gstory_id, only that story.
	 */
	private synchronized JSONObject storiesForGenre(String uid, int seasonId, int gstoryId) {
		JSONObject reply = new JSONObject();
		List<JSONObject> genres = genres(seasonId);
		for (int i = 0; i < genres.size(); i++) {
			int genreId = genres.get(i).optInt("genre_id");
			JSONObject storyList = new JSONObject();
			int n = 0;
			for (JSONObject story : stories(seasonId)) {
				if (story.optInt("genre_id") == genreId && (gstoryId == 0 || story.optInt("gstory_type_id") == gstoryId)) {
					put(storyList, String.format("story%02d", n++), storyJson(uid, story));
				}
			}
			if (n > 0) {
				put(reply, String.format("genre%02d", i), obj("m_genre_id", String.valueOf(genreId), "story_list", storyList));
			}
		}
		return obj("story", reply);
	}

	/** After a story (from Unity): its chara and its story, genreNN -> charaNN -> story. */
	private synchronized JSONObject genreStory(String uid, int gstoryId) {
		JSONObject story = story(gstoryId);
		if (story == null) {
			return obj("chara", new JSONObject(), "story", new JSONObject());
		}
		String charaKey = String.format("chara%02d", story.optInt("season_chara_id"));
		return obj("chara", obj(charaKey, obj("season_chara_id", String.valueOf(story.optInt("season_chara_id")))),
				"story", obj(String.format("genre%02d", story.optInt("genre_id")), obj(charaKey, storyJson(uid, story))));
	}

	private JSONObject prologue() {
		JSONObject list = new JSONObject();
		JSONArray prologues = catalogue.optJSONArray("prologues");
		for (int i = 0; i < prologues.length(); i++) {
			JSONObject prologue = prologues.optJSONObject(i);
			put(list, String.valueOf(prologue.optInt("genre_id")),
					obj("type", String.valueOf(prologue.optInt("type")), "id", String.valueOf(prologue.optInt("id"))));
		}
		return obj("prologue", list);
	}

	/** Every field a caller reads of a story; payment_flag is 1 once the user owns it. */
	private JSONObject storyJson(String uid, JSONObject story) {
		return obj("gstory_type_id", String.valueOf(story.optInt("gstory_type_id")),
				"scenario_id", String.valueOf(story.optInt("scenario_id")),
				"display_flg", String.valueOf(story.optInt("display_flg")),
				"payment_flag", paid(uid, story) ? "1" : "0",
				"buy_flag", story.optInt("buy_flag"),
				"free_display_flag", String.valueOf(story.optInt("free_display_flag")),
				"sale_flag", story.optInt("sale_flag"),
				"product_number", story.optString("product_number"),
				"item_id", story.optString("item_id"),
				"story_buy_image_file_name", story.optString("story_buy_image_file_name"),
				"story_introduction_image_file_name", story.optString("story_introduction_image_file_name"),
				"story_image_file_name", story.optString("story_image_file_name"),
				"roadmap_chara_image_file_name", charaField(story.optInt("season_chara_id"), "roadmap_chara_image_file_name"));
	}

	private boolean paid(String uid, JSONObject story) {
		User user = users.get(uid);
		return user != null && user.owned.contains(story.optString("product_number"));
	}

	private List<JSONObject> genres(int seasonId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray genres = catalogue.optJSONArray("genres");
		for (int i = 0; i < genres.length(); i++) {
			if (genres.optJSONObject(i).optInt("season_id") == seasonId) {
				found.add(genres.optJSONObject(i));
			}
		}
		return found;
	}

	private List<JSONObject> stories(int seasonId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray stories = catalogue.optJSONArray("stories");
		for (int i = 0; i < stories.length(); i++) {
			if (stories.optJSONObject(i).optInt("season_id") == seasonId) {
				found.add(stories.optJSONObject(i));
			}
		}
		return found;
	}

	private JSONObject story(int gstoryId) {
		JSONArray stories = catalogue.optJSONArray("stories");
		for (int i = 0; i < stories.length(); i++) {
			if (stories.optJSONObject(i).optInt("gstory_type_id") == gstoryId) {
				return stories.optJSONObject(i);
			}
		}
		return null;
	}

	private String charaField(int seasonCharaId, String field) {
		JSONArray charas = catalogue.optJSONArray("characters");
		for (int i = 0; i < charas.length(); i++) {
			if (charas.optJSONObject(i).optInt("season_chara_id") == seasonCharaId) {
				return charas.optJSONObject(i).optString(field);
			}
		}
		return "";
	}

	private JSONObject prologueOfGenre(int genreId) {
		JSONArray prologues = catalogue.optJSONArray("prologues");
		for (int i = 0; i < prologues.length(); i++) {
			if (prologues.optJSONObject(i).optInt("genre_id") == genreId) {
				return prologues.optJSONObject(i);
			}
		}
		return new JSONObject();
	}

	// ---- purchases ---------------------------------------------------------------------------

	/** Begins a purchase for the user: a purchase_id (the developer payload) and buy_temp_data. */
	private synchronized JSONObject billingStart(Request request) {
		User user = users.get(request.param("dlap_uid"));
		if (user == null) {
			return obj("result", 0);
		}
		String purchaseId = String.format("P%06d", nextPurchase++);
		String buyTempData = randomId(16);
		user.begun.put(buyTempData, purchaseId);
		return obj("result", 1, "purchase_id", purchaseId, "buy_temp_data", buyTempData);
	}

	/**
	 * Grants the product when the receipt belongs to a purchase the user began: buy_temp_data
	 * known, developerPayload equal to its purchase_id, a catalogue product, a signature.
	 */
	private synchronized JSONObject billingFinish(Request request) {
		User user = users.get(request.param("dlap_uid"));
		String buyTempData = request.param("buy_temp_data");
		String signature = request.param("signature_data");
		String purchaseId = (user != null && buyTempData != null) ? user.begun.get(buyTempData) : null;
		JSONObject receipt = null;
		try {
			receipt = new JSONObject(String.valueOf(request.param("purchase_data")));
		} catch (JSONException e) {
			// not a receipt
		}
		String product = receipt != null ? receipt.optString("productId") : "";
		boolean known = false;
		JSONArray stories = catalogue.optJSONArray("stories");
		for (int i = 0; i < stories.length(); i++) {
			known |= stories.optJSONObject(i).optString("product_number").equals(product);
		}
		if (purchaseId == null || receipt == null || !purchaseId.equals(receipt.optString("developerPayload")) || !known
				|| signature == null || signature.isEmpty()) {
			return obj("result", 0, "give_status", 0);
		}
		user.begun.remove(buyTempData);
		user.owned.add(product);
		return obj("result", 1, "give_status", 1);
	}

	// ---- files -------------------------------------------------------------------------------

	private synchronized JSONObject downloadList() {
		JSONObject list = new JSONObject();
		int i = 0;
		for (Map.Entry<String, Integer> file : files.entrySet()) {
			put(list, String.format("file%03d", i++), obj("file_name", file.getKey(), "ver", String.valueOf(file.getValue())));
		}
		return list;
	}

	private synchronized byte[] initFile(String name) {
		if (name.equals("init.zip")) {
			if (!zipAvailable) {
				return null;
			}
			Map<String, byte[]> content = new LinkedHashMap<String, byte[]>();
			for (String file : files.keySet()) {
				content.put(file, placeholder(file));
			}
			return Placeholders.zip(content);
		}
		return files.containsKey(name) ? placeholder(name) : null;
	}

	/** Banner and still images: the catalogue's banners and a still per story. */
	private byte[] image(String name) {
		if (imageSizes.containsKey(name)) {
			return placeholder(name);
		}
		JSONArray stories = catalogue.optJSONArray("stories");
		for (int i = 0; i < stories.length(); i++) {
			if (name.equals(stillName(stories.optJSONObject(i)))) {
				return Placeholders.png(name, 320, 180);
			}
		}
		return null;
	}

	private byte[] placeholder(String name) {
		int[] size = imageSizes.containsKey(name) ? imageSizes.get(name) : new int[] { 64, 64 };
		return Placeholders.forName(name, size[0], size[1]);
	}

	private static String stillName(JSONObject story) {
		return "still_" + story.optInt("gstory_type_id") + ".png";
	}

	/**
	 * The download list: the catalogue's "files", then every *_file_name of seasons, genres,
	 * characters and stories, and the sale button of each genre with a story on sale.
	 */
	private void collectFiles() {
		JSONArray list = catalogue.optJSONArray("files");
		for (int i = 0; i < list.length(); i++) {
			JSONObject file = list.optJSONObject(i);
			files.put(file.optString("file_name"), file.optInt("ver", 1));
			if (file.has("w")) {
				imageSizes.put(file.optString("file_name"), new int[] { file.optInt("w"), file.optInt("h") });
			}
		}
		for (String section : new String[] { "seasons", "genres", "characters", "stories" }) {
			JSONArray entries = catalogue.optJSONArray(section);
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.optJSONObject(i);
				for (String key : new String[] { "file_name", "genre_image_file_name", "chara_image_file_name",
						"roadmap_chara_image_file_name", "story_buy_image_file_name", "story_introduction_image_file_name",
						"story_image_file_name" }) {
					if (entry.optString(key).length() > 0 && !files.containsKey(entry.optString(key))) {
						files.put(entry.optString(key), 1);
					}
				}
				if (section.equals("stories") && entry.optInt("sale_flag") != 0) {
					String sale = String.format("button_buy_sale_g%02d.png", entry.optInt("genre_id"));
					if (!files.containsKey(sale)) {
						files.put(sale, 1);
					}
				}
			}
		}
		JSONArray banners = catalogue.optJSONArray("banners");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject banner = banners.optJSONObject(i);
			imageSizes.put(banner.optString("image"), new int[] { banner.optInt("w", 64), banner.optInt("h", 64) });
		}
	}

	// ---- pages -------------------------------------------------------------------------------

	/**
	 * A small HTML page for a web address: its name, and the links a user would follow there
	 * (the app reads view_id and the other parameters of the links).
	 */
	private synchronized String page(Request request) {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		String tf = request.param("tf");
		String uid = request.param("dlap_uid");
		String appli = "http://" + request.host + APPLI;
		String stills = "http://" + request.host + STILL_DIR;
		StringBuilder links = new StringBuilder();
		String text = "";
		if (name.equals("view_chapter.cgi")) {
			JSONObject story = story(intParam(request, "gstory_id"));
			User user = users.get(uid);
			if (story != null) {
				if (user != null) {
					user.lastStory = story.optInt("gstory_type_id");
				}
				text = story.optString("title");
				boolean readable = paid(uid, story) || story.optInt("free_display_flag") == 1;
				if (readable) {
					link(links, "Read", appli + "view_chapter.cgi?view_id=7&se_id=1&scenario_id=" + story.optInt("scenario_id")
							+ "&gstory_id=" + story.optInt("gstory_type_id"));
				}
				link(links, "Roadmap", appli + "view_chapter.cgi?view_id=15&se_id=2&season_chara_id=" + story.optInt("season_chara_id")
						+ "&genre_id=" + story.optInt("genre_id"));
				link(links, "Story select", appli + "view_chapter.cgi?view_id=3&se_id=1&genre_id=" + story.optInt("genre_id"));
			}
			link(links, "Home", appli + "view_chapter.cgi?view_id=1&se_id=2");
		} else if (name.equals("view_still_list.cgi") || name.equals("view_still_list_extra.cgi")) {
			int chara = intParam(request, "season_chara_id");
			int gstory = intParam(request, "gstory_id");
			JSONArray stories = catalogue.optJSONArray("stories");
			for (int i = 0; i < stories.length(); i++) {
				JSONObject story = stories.optJSONObject(i);
				boolean mine = name.equals("view_still_list.cgi") ? story.optInt("season_chara_id") == chara && story.optInt("season_id") != 4
						: story.optInt("gstory_type_id") == gstory;
				if (mine && paid(uid, story)) {
					link(links, story.optString("title"), stills + stillName(story));
				}
			}
			if (name.equals("view_still_list.cgi")) {
				link(links, "Characters", appli + name + "?view_id=6&se_id=2");
				link(links, "Back", appli + name + "?view_id=15");
				link(links, "Home", appli + name + "?view_id=1");
			} else {
				link(links, "Stories", appli + name + "?view_id=10&se_id=2");
				link(links, "Story", appli + name + "?view_id=9&se_id=1");
			}
		} else if (name.endsWith(".html")) {
			text = "News";
			link(links, "Kaito's roadmap", appli + "view_pg.cgi?view_id=4&select_char_no=2&genre_id=1&se_id=1");
			link(links, "Extra story: Rainy station", appli + "view_pg.cgi?view_id=9&season_id=4&gstory_id=701&se_id=1");
			link(links, "Upcoming", appli + "view_pg.cgi?badge_action=news_notice&se_id=1");
			link(links, "Home", appli + "view_pg.cgi?view_id=1");
		} else {
			text = tf != null ? tf : "";
			// Pages link back to the screen that opens them (view_id 12 setting, 13 mail, 14 help, 15 roadmap, 17 FAQ).
			int back = name.equals("transfer_playhistory.cgi") ? 12 : "mailregist_privacy".equals(tf) ? 13
					: name.equals("view_inquire.cgi") || "question_1".equals(tf) ? 14
					: name.equals("view_relation_chara.cgi") ? 15 : "question_2".equals(tf) ? 17 : 0;
			if (back != 0) {
				link(links, "Back", "http://" + request.host + request.path + "?view_id=" + back + "&se_id=2");
			}
			if (request.path.startsWith(APPLI)) {
				link(links, "Home", appli + "view_pg.cgi?view_id=1");
			}
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head><body>\n<h1>" + name
				+ "</h1>\n<p>" + escape(text) + "</p>\n<ul>\n" + links + "</ul>\n</body></html>\n";
	}

	private static void link(StringBuilder links, String label, String href) {
		links.append("<li><a href=\"").append(escape(href)).append("\">").append(escape(label)).append("</a></li>\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- helpers -----------------------------------------------------------------------------

	private static JSONObject loadCatalogue() throws IOException {
		InputStream in = GameServer.class.getResourceAsStream("catalogue.json");
		if (in == null) {
			throw new IOException("stubserver/catalogue.json is not on the class path (stubs/server/data)");
		}
		try {
			return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("catalogue.json: " + e.getMessage());
		}
	}

	/** JSON object from key, value pairs. */
	private static JSONObject obj(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	private static int intParam(Request request, String name) {
		try {
			return Integer.parseInt(request.param(name));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String randomId(int length) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < length; i++) {
			id.append(chars.charAt(random.nextInt(chars.length())));
		}
		return id.toString();
	}

	private static String formValue(String form, String name) {
		if (form == null || form.isEmpty()) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (key.equals(name)) {
				return eq < 0 ? "" : decode(pair.substring(eq + 1));
			}
		}
		return null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** A JSON API reply: the UTF-8 JSON text in URL-safe Base64 without padding. */
	private static void sendApi(HttpExchange exchange, JSONObject reply) throws IOException {
		String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(reply.toString().getBytes(StandardCharsets.UTF_8));
		send(exchange, 200, "text/plain; charset=US-ASCII", encoded.getBytes(StandardCharsets.US_ASCII));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}
}
