package com.alteto.blueline.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.alteto.blueline.CommonUtilities;
import com.alteto.blueline.R;
import com.alteto.blueline.objects.CC;
import com.alteto.blueline.objects.HomePkg;
import com.alteto.blueline.objects.Share;
import com.alteto.blueline.objects.XmlLookup;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * App-wide helpers: reading service replies, the "myPrefs" preferences, the SQLite tables
 * (home_feed, cart, config, img_config), and the session state that SignedInRunnable and
 * GcmRegisterRunnable read.
 * Replies are XML; a lookup list is an element named after the lookup holding Item elements,
 * e.g. <ProblemStatus><Item ID='1' Text='Active'/></ProblemStatus>.
 */
public class Utils {
	// Set here and read by the two runnables. context is always an Activity.
	public static Context context;
	public static String GCM_REG_ID = "";
	public static String HODO_ID = "", p_AuthenticationKey = "", HL_UserType = "P", INSTALLED_FROM = "";
	public static String Base_Provider = "0";
	public static int is_Login = 0;
	public static ServiceCall asyncTask = new ServiceCall();

	private static final String PREFS = "myPrefs";
	private static final String URL_API = "https://api.example/webservices/index.php/emr/execute/";
	private static final String URL_SERVICE = "https://service.example/webservices/index.php/emr/execute/";

	public Utils(Context c) {
		setContext(c);
	}

	// Only an Activity is kept: the runnables cast context for its window, finish and runOnUiThread.
	private static void setContext(Context c) {
		if (c instanceof Activity)
			context = c;
	}

	//*************************** XML ***************************

	private static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// Rejecting DOCTYPE keeps the reply from declaring entities.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception ignored) {
			// parser does not support this feature
		}
		dbFactory.setExpandEntityReferences(false);
		return dbFactory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	// One value per element; an empty or missing attribute gives missing.
	private static ArrayList<String> attributes(NodeList nodes, String attr, String missing) {
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			String value = ((Element) nodes.item(i)).getAttribute(attr);
			values.add(value.equals("") ? missing : value);
		}
		return values;
	}

	/**
	 * The attribute of the last tag element, "" when that element lacks it. Null when there is no
	 * such element or the reply is null or does not parse.
	 */
	public static String xmlParse(String xml, String tag, String attr) {
		try {
			ArrayList<String> values = attributes(parse(xml).getElementsByTagName(tag), attr, "");
			return values.isEmpty() ? null : values.get(values.size() - 1);
		} catch (Exception e) {
			return null;
		}
	}

	// As above, with def where that gives null.
	public static String xmlParse(String xml, String tag, String attr, String def) {
		String value = xmlParse(xml, tag, attr);
		return value == null ? def : value;
	}

	// The attribute of every tag element in document order ("" where missing); empty, never null, on failure.
	public static ArrayList<String> getText(String xml, String tag, String attr) {
		try {
			return attributes(parse(xml).getElementsByTagName(tag), attr, "");
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	// As getText, each value cut at its first space ("2015-03-01 10:20:00" gives "2015-03-01").
	public static ArrayList<String> getDate(String xml, String tag, String attr) {
		ArrayList<String> dates = new ArrayList<String>();
		for (String value : getText(xml, tag, attr))
			dates.add(value.split(" ")[0]);
		return dates;
	}

	// The attribute of the itemTag elements inside the first lookupTag element.
	public static ArrayList<String> getLOOKUPDATA(String xml, String lookupTag, String itemTag, String attr) {
		return getLOOKUPDATAID(xml, lookupTag, itemTag, attr, "");
	}

	// As getLOOKUPDATA, with missing in place of an empty or missing attribute.
	public static ArrayList<String> getLOOKUPDATAID(String xml, String lookupTag, String itemTag, String attr, String missing) {
		try {
			Element lookup = (Element) parse(xml).getElementsByTagName(lookupTag).item(0);
			return attributes(lookup.getElementsByTagName(itemTag), attr, missing);
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	// The text with XML special characters escaped, "" for null.
	private static String enc(String s) {
		return s == null ? "" : TextUtils.htmlEncode(s);
	}

	//*************************** preferences ***************************

	// Null when the key is absent.
	public static String getSharedPeference(Context c, String key) {
		return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setSharedPreferences(Context c, String key, String value) {
		c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	private static String pref(Context c, String key, String def) {
		String value = getSharedPeference(c, key);
		return value == null ? def : value;
	}

	//*************************** UI ***************************

	// Tells the user that a request failed. It may be called from any thread.
	public static void Exception(final Context c) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(c, c.getString(R.string.error_internet), Toast.LENGTH_LONG).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			show.run();
		else
			new Handler(Looper.getMainLooper()).post(show);
	}

	// The provider logo (stored by SignedInRunnable) as action bar icon; without one the default stays.
	public static void setIcon(ActionBar ab, Activity a) {
		Bitmap logo = getDbImgConfig("ProviderLogo", a);
		if (logo != null)
			ab.setIcon(new BitmapDrawable(a.getResources(), logo));
	}

	// Whether the screen of that simple class name offers sharing.
	public static boolean showShareMenu(String screen) {
		return screen.equals("DoctorProfileViewActivity") || screen.equals("EMRDetailsViewActivity");
	}

	/**
	 * A pop-up under anchor (the share menu item; the top of the screen when null) whose button
	 * sends the shared text to another app: the web address when there is one, else the ID.
	 * Flag 3 is a doctor, flag 2 an EMR record.
	 */
	public static void sharePopup(View anchor, Share data, final Activity a) {
		final String text = data.getWeb() == null || data.getWeb().equals("") ? a.getString(R.string.app_name) + " " + data.getID() : data.getWeb();
		View layout = a.getLayoutInflater().inflate(R.layout.share_popup, null);
		((TextView) layout.findViewById(R.id.share_caption)).setText(data.getFlag() == 3 ? "Share this doctor" : "Share this record");
		((TextView) layout.findViewById(R.id.share_caption_small)).setText(text);
		final PopupWindow popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		layout.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, text);
				a.startActivity(Intent.createChooser(send, "Share via"));
			}
		});
		if (anchor != null)
			popup.showAsDropDown(anchor);
		else
			popup.showAtLocation(a.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	/**
	 * Fetches the emergency data of that HODO ID (request 131, as EmergencyFragment) on a new
	 * thread and shows it in a dialog: blood group, relatives, physicians, hospitals, insurance.
	 * A refusal (FunctionStatus 0, e.g. an unknown card number) shows its Message as a toast.
	 */
	public static void showEmergencyDetails(final Activity a, final String hodoId) {
		final String key = getSharedPeference(a, "AuthenticationKey");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String Soap = "<?xml version=\"1.0\"?>";
				Soap += "<Request RequestID=\"131\" AuthenticationKey=\"" + enc(key) + "\">";
				Soap += "<Params>";
				Soap += "<EmegencyData Card_number='" + enc(hodoId) + "' />";
				Soap += "</Params>";
				Soap += "</Request>";
				final ArrayList<String> lines = new ArrayList<String>();
				try {
					String reply = asyncTask.doInBackground(Soap, URL_SERVICE);
					// A card number the server does not know is told, not shown as an empty card.
					if ("0".equals(xmlParse(reply, "Response", "FunctionStatus"))) {
						final String message = xmlParse(reply, "Response", "Message");
						a.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(a, message, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					Document doc = parse(reply);
					addLines(lines, doc, "EmegencyData", "Blood group: ", "Blood_Group_Name");
					addLines(lines, doc, "RelativeDetails", "Relative: ", "PERD_Relatives_Name", "PERD_Relation", "PERD_Relatives_Contact_No");
					addLines(lines, doc, "PhysicianDetails", "Physician: ", "PEPD_Doctor_Name", "PEPD_Doctor_Contact_No");
					addLines(lines, doc, "HospitalDetails", "Hospital: ", "PEHD_Hospital_Name", "PEHD_Hospital_City", "PEHD_Hospital_Contact_No", "PEHD_Hospital_MR_No");
					addLines(lines, doc, "InsureDetails", "Insurance: ", "PEID_Insurance_Company_Name", "PEID_Insurance_Policy_No", "PEID_Insurance_Company_Contact_No");
				} catch (Exception e) {
					Exception(a.getApplicationContext());
					return;
				}
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						View layout = a.getLayoutInflater().inflate(R.layout.activity_emergency_details, null);
						LinearLayout details = (LinearLayout) layout.findViewById(R.id.emergencydata_details);
						for (String line : lines) {
							View row = a.getLayoutInflater().inflate(R.layout.emergencydata_detail, details, false);
							((TextView) row.findViewById(R.id.emergencydata_txt_name)).setText(line);
							details.addView(row);
						}
						new AlertDialog.Builder(a).setTitle(R.string.emergency_detail).setView(layout).setPositiveButton(android.R.string.ok, null).show();
					}
				});
			}
		}).start();
	}

	// One line per tag element: label, then the non-empty attrs joined by ", ".
	private static void addLines(ArrayList<String> lines, Document doc, String tag, String label, String... attrs) {
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			ArrayList<String> values = new ArrayList<String>();
			for (String attr : attrs) {
				String value = ((Element) nodes.item(i)).getAttribute(attr);
				if (!value.equals(""))
					values.add(value);
			}
			lines.add(label + TextUtils.join(", ", values));
		}
	}

	/**
	 * A scanned QR code: a doctor's or hospital's code holds a web address, opened in the browser;
	 * an emergency code holds a patient's HODO ID, whose emergency details are shown.
	 */
	public static void checkQR(String contents, Activity a) {
		if (contents.startsWith("http://") || contents.startsWith("https://"))
			a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contents)));
		else
			showEmergencyDetails(a, contents.trim());
	}

	//*************************** SQLite ***************************

	private static SQLiteDatabase openDB(Context c) {
		return c.openOrCreateDatabase(c.getString(R.string.db_name), Context.MODE_PRIVATE, null);
	}

	// The config tables are made on first use, since InstallReceiver may write before createDB runs.
	private static SQLiteDatabase openConfigDB(Context c) {
		SQLiteDatabase db = openDB(c);
		db.execSQL("CREATE TABLE IF NOT EXISTS config(name text PRIMARY KEY, value text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS img_config(name text PRIMARY KEY, value blob)");
		return db;
	}

	public static void createDB(Context c) {
		SQLiteDatabase db = openConfigDB(c);
		db.execSQL(createHomeFeedTable());
		// SQLite names ignore case, so the row key cannot be called Id beside the item's ID.
		db.execSQL("CREATE TABLE IF NOT EXISTS cart(cart_id INTEGER PRIMARY KEY,Category,RefNo,ID,Description,Price,Title,Provider)");
		db.close();
	}

	// feed_id is what db.insert returns; AUTOINCREMENT keeps a deleted card's id from coming back.
	public static String createHomeFeedTable() {
		return "CREATE TABLE IF NOT EXISTS home_feed(feed_id INTEGER PRIMARY KEY AUTOINCREMENT, flag int, feed text, display_order int)";
	}

	// Cards without an order come after the providers (0), doctors and hospitals (1) and complaints (2).
	public static void insertHomeFlag(int flag, String feed, SQLiteDatabase db) {
		insertHomeFlag(flag, feed, db, 3);
	}

	public static void insertHomeFlag(int flag, String feed, SQLiteDatabase db, int display_order) {
		ContentValues Val = new ContentValues();
		Val.put("flag", String.valueOf(flag));
		Val.put("feed", feed);
		Val.put("display_order", display_order);
		db.insert("home_feed", null, Val);
	}

	public static void deleteHomeFeedTable(int flag, Context c) {
		SQLiteDatabase db = openDB(c);
		db.execSQL("delete from home_feed where flag = ?", new Object[]{flag});
		db.close();
	}

	public static void deleteHomeAllFeedTable(Context c) {
		SQLiteDatabase db = openDB(c);
		db.execSQL("delete from home_feed");
		db.close();
	}

	// A chief-complaint card, as LoggedHomeNewFragment.insertCC writes it.
	public static void insertCC(CC cc, Context c) {
		SQLiteDatabase db = openDB(c);
		insertHomeFlag(1, new Gson().toJson(cc), db, 2);
		db.close();
	}

	public static void setDbConfig(String key, String value, Context c) {
		SQLiteDatabase db = openConfigDB(c);
		db.execSQL("insert or replace into config (name, value) values (?,?)", new Object[]{key, value});
		db.close();
	}

	// Null when the key is absent.
	public static String getDbConfig(String key, Context c) {
		SQLiteDatabase db = openConfigDB(c);
		Cursor cur = db.rawQuery("select value from config where name = ?", new String[]{key});
		String value = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		db.close();
		return value;
	}

	public static void setDbImgConfig(String key, byte[] blob, Context c) {
		SQLiteDatabase db = openConfigDB(c);
		db.execSQL("insert or replace into img_config (name, value) values (?,?)", new Object[]{key, blob});
		db.close();
	}

	// The stored image, or null when there is none or it cannot be read.
	public static Bitmap getDbImgConfig(String key, Context c) {
		try {
			SQLiteDatabase db = openConfigDB(c);
			Cursor cur = db.rawQuery("select value from img_config where name = ?", new String[]{key});
			byte[] blob = cur.moveToFirst() ? cur.getBlob(0) : null;
			cur.close();
			db.close();
			return blob == null ? null : BitmapFactory.decodeByteArray(blob, 0, blob.length);
		} catch (Exception e) {
			return null;
		}
	}

	// The bytes at url; throws when it cannot be fetched.
	public static byte[] urlToImageBLOB(String url) throws IOException {
		InputStream in = ServiceCall.toServer(url).openStream();
		try {
			return ServiceCall.read(in);
		} finally {
			in.close();
		}
	}

	// Adds the item unless one with the same category and RefNo is in the cart; returns the message to show.
	public static String addToCart(HomePkg item, Context c) {
		SQLiteDatabase db = openDB(c);
		Cursor cur = db.rawQuery("select cart_id from cart where Category = ? and RefNo = ?", new String[]{item.getCategory(), item.getRefNo()});
		boolean inCart = cur.getCount() > 0;
		cur.close();
		if (!inCart) {
			ContentValues Val = new ContentValues();
			Val.put("Category", item.getCategory());
			Val.put("RefNo", item.getRefNo());
			Val.put("ID", item.getID());
			Val.put("Description", item.getDescription());
			Val.put("Price", item.getPrice());
			Val.put("Title", item.getTitle());
			Val.put("Provider", item.getProvider());
			db.insert("cart", null, Val);
		}
		db.close();
		return inCart ? item.getTitle() + " is already in the cart" : item.getTitle() + " added to the cart";
	}

	public static void clearCart(Context c) {
		SQLiteDatabase db = openDB(c);
		db.execSQL("delete from cart");
		db.close();
	}

	//*************************** session, GCM, install ***************************

	private static void loadSession(Context c) {
		HODO_ID = pref(c, "HODO_ID", "");
		Base_Provider = pref(c, "Base_Provider", "0");
		HL_UserType = pref(c, "HL_UserType", "P");
		INSTALLED_FROM = pref(c, "INSTALLED_FROM", "");
	}

	public static void LoginActivityCheck(Context c) {
		LoginActivityCheck(c, 0);
	}

	/**
	 * Starts the signed-in check (SignedInRunnable, request 10004) on a new thread and returns at
	 * once. With isLogin 1 it then opens MainAppActivity. A c that is not an Activity keeps the last
	 * Activity as context; before any, nothing runs.
	 */
	public static void LoginActivityCheck(Context c, int isLogin) {
		setContext(c);
		if (context == null)
			return;
		is_Login = isLogin;
		p_AuthenticationKey = getSharedPeference(c, "AuthenticationKey");
		loadSession(c);
		new Thread(new SignedInRunnable()).start();
	}

	/**
	 * Registers with GCM and sends the registration id to the server (GcmRegisterRunnable, request
	 * 10005) on a new thread. A first registration id arrives later through GCMIntentService and is
	 * sent on the next call. Once the server has the id mapped to a base provider, nothing is sent.
	 */
	public static void gcmRegisterAtGoogle(Context c) {
		setContext(c);
		loadSession(c);
		try {
			GCMRegistrar.checkDevice(c);
			GCMRegistrar.checkManifest(c);
			GCM_REG_ID = GCMRegistrar.getRegistrationId(c);
			if (GCM_REG_ID.equals(""))
				GCMRegistrar.register(c, CommonUtilities.SENDER_ID);
		} catch (Exception e) {
			System.out.println("gcm registration failed: " + e);
		}
		if (GCM_REG_ID.equals(getSharedPeference(c, "GCM_REG_ID")) && "1".equals(getSharedPeference(c, "GCM_REG_ID_Mapped")))
			return;
		new Thread(new GcmRegisterRunnable()).start();
	}

	/**
	 * Runs after InstallReceiver stored the install referrer. The referrer reaches the server as
	 * Install_Ref of the signed-in check, so that check runs now when the user is signed in and no
	 * base provider was set from a referrer yet (config Set_Install_Ref).
	 */
	public static void INSTALL_CHECKER(Context c) {
		INSTALLED_FROM = pref(c, "INSTALLED_FROM", "");
		if (!pref(c, "AuthenticationKey", "").equals("") && !"1".equals(getDbConfig("Set_Install_Ref", c)))
			LoginActivityCheck(c);
	}

	/**
	 * Tells the server (request 10006) the new state of a provider link from the signed-in check
	 * (Base_Provider@AIR_ID_PK): 2 when its card was opened, 3 when it was hidden. Synchronous.
	 */
	public static void updateInstalRef(String AIR_ID_PK, String status, Context c) {
		String Soap = "<?xml version=\"1.0\"?>";
		Soap += "<Request RequestID=\"10006\" AuthenticationKey=\"" + enc(getSharedPeference(c, "AuthenticationKey")) + "\">";
		Soap += "<Params>";
		Soap += "<InstalRef ID_PK='" + enc(AIR_ID_PK) + "' Status='" + enc(status) + "' Patient_FK='" + enc(getSharedPeference(c, "HODO_ID")) + "' />";
		Soap += "</Params>";
		Soap += "</Request>";
		asyncTask.doInBackground(Soap, URL_API);
	}

	/**
	 * With update 1, asks this app's home-screen widgets (the emergency card, my_widget_layout) to
	 * redraw: the one of appWidgetId, or all of them for 0 (AppWidgetManager.INVALID_APPWIDGET_ID).
	 */
	public static void updateMyEmergencyDetails(Context c, int appWidgetId, int update) {
		if (update != 1)
			return;
		AppWidgetManager manager = AppWidgetManager.getInstance(c);
		for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
			if (!info.provider.getPackageName().equals(c.getPackageName()))
				continue;
			Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			i.setComponent(info.provider);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ? manager.getAppWidgetIds(info.provider) : new int[]{appWidgetId});
			c.sendBroadcast(i);
		}
	}

	//*************************** small helpers ***************************

	// True when Integer.parseInt accepts s.
	public static boolean isNumeric(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// True for null, or HTML text that shows nothing.
	public static boolean isEmpty(String s) {
		return s == null || Html.fromHtml(s).toString().trim().equals("");
	}

	// The device time zone id, such as "Asia/Kolkata".
	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * How long ago a "yyyy-MM-dd HH:mm:ss" date was, such as "about 2 hours ago" (unpadded fields
	 * and trailing text are accepted). A date that does not parse is returned as it is.
	 */
	public static String getTimeAgoFromDbDate(String dbDate, Context c) {
		try {
			Resources r = c.getResources();
			long minutes = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dbDate).getTime()) / 60000;
			long days = Math.round(minutes / 1440.0), years = days / 365, rest = days % 365;
			String text;
			if (minutes < 1)
				text = r.getString(R.string.date_util_prefix_lt) + " " + units(r, 1, R.string.date_util_unit_minute, R.string.date_util_unit_minutes, R.string.date_util_term_a);
			else if (minutes < 45)
				text = units(r, minutes, R.string.date_util_unit_minute, R.string.date_util_unit_minutes, R.string.date_util_term_a);
			else if (minutes < 1440)
				text = r.getString(R.string.date_util_prefix_about) + " " + units(r, Math.round(minutes / 60.0), R.string.date_util_unit_hour, R.string.date_util_unit_hours, R.string.date_util_term_an);
			else if (minutes < 2520)
				text = units(r, 1, R.string.date_util_unit_day, R.string.date_util_unit_days, R.string.date_util_term_a);
			else if (days < 30)
				text = units(r, days, R.string.date_util_unit_day, R.string.date_util_unit_days, R.string.date_util_term_a);
			else if (days < 45)
				text = r.getString(R.string.date_util_prefix_about) + " " + units(r, 1, R.string.date_util_unit_month, R.string.date_util_unit_months, R.string.date_util_term_a);
			else if (days < 365)
				text = units(r, Math.round(days / 30.0), R.string.date_util_unit_month, R.string.date_util_unit_months, R.string.date_util_term_a);
			else if (rest < 91)
				text = r.getString(R.string.date_util_prefix_about) + " " + units(r, years, R.string.date_util_unit_year, R.string.date_util_unit_years, R.string.date_util_term_a);
			else if (rest < 274)
				text = r.getString(R.string.date_util_prefix_over) + " " + units(r, years, R.string.date_util_unit_year, R.string.date_util_unit_years, R.string.date_util_term_a);
			else
				text = r.getString(R.string.date_util_prefix_almost) + " " + units(r, years + 1, R.string.date_util_unit_year, R.string.date_util_unit_years, R.string.date_util_term_a);
			return text + " " + r.getString(R.string.date_util_suffix);
		} catch (Exception e) {
			return dbDate == null ? "" : dbDate;
		}
	}

	// "a minute" / "an hour" for 1, else "5 minutes".
	private static String units(Resources r, long n, int one, int many, int article) {
		return n == 1 ? r.getString(article) + " " + r.getString(one) : n + " " + r.getString(many);
	}

	// The "since" choices: ids are days.
	public static ArrayList<XmlLookup> getTimeAgoInSpinner() {
		String[][] choices = {{"1", "1 Day"}, {"7", "1 Week"}, {"30", "1 Month"}, {"180", "6 Months"}, {"365", "1 Year"}};
		ArrayList<XmlLookup> list = new ArrayList<XmlLookup>();
		for (String[] choice : choices) {
			XmlLookup value = new XmlLookup();
			value.setId(choice[0]);
			value.setText(choice[1]);
			list.add(value);
		}
		return list;
	}

	// The short name of month 1 to 12, such as "Mar".
	public static String getMonth(int month) {
		return new DateFormatSymbols().getShortMonths()[month - 1];
	}

	public static String currentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// An amount with two decimals, such as "1,250.00".
	public static String format(double value) {
		return new DecimalFormat("#,##0.00").format(value);
	}
}
