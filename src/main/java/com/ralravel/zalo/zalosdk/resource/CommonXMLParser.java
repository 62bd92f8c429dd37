package com.ralravel.zalo.zalosdk.resource;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralravel.zalo.zalosdk.common.SimpleCallback;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.model.ViewFactory;
import com.ralravel.zalo.zalosdk.model.ZBankPager;
import com.ralravel.zalo.zalosdk.model.ZHiddenView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class CommonXMLParser {
	/**
	 * Folder the config was unzipped into; getInstance compares it with the current preference
	 * value to decide whether the document must be parsed again.
	 */
	private String path;
	private ViewFactory factory;
	protected Context context = null;
	/**
	 * Parsed config; stays null until initDocumentParser succeeds, so every loader either parses
	 * lazily or catches the resulting exception.
	 */
	Document document;
	private static CommonXMLParser commonXMLParser;
	private String page;

	/**
	 * Called when config.xml is absent or dom4j cannot parse it.
	 */
	public interface Listener {
		public void onErrorLoading();
	}

	/**
	 * The parse run inside getInstance reports to whatever listener the shared instance already
	 * holds, so a listener set afterwards only sees later parses.
	 */
	Listener listener;

	public CommonXMLParser(Context applicationContext, String page) {
		context = applicationContext;
		this.page = page;
		factory = new ViewFactory();
	}

	public ViewFactory getFactory() {
		return factory;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Every call overwrites the shared instance's context and page, so the instance carries the
	 * last caller's values. Parsing runs when the stored path is empty or differs from
	 * getUnzipFolderPath, and runs once more if the document is still null. IOExceptions are
	 * printed rather than thrown, so callers may get an instance whose document is null.
	 */
	public synchronized static CommonXMLParser getInstance(
			Context applicationContext, String page) {
		if (commonXMLParser == null) {
			commonXMLParser = new CommonXMLParser(applicationContext, page);
		}
		String p = getUnzipFolderPath(applicationContext);
		if (TextUtils.isEmpty(commonXMLParser.path)
				|| (!commonXMLParser.path.equals(p))) {
			commonXMLParser.path = p;
			try {
				commonXMLParser.initDocumentParser();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		commonXMLParser.context = applicationContext;
		commonXMLParser.page = page;

		if (commonXMLParser.document == null) {
			try {
				commonXMLParser.initDocumentParser();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return commonXMLParser;
	}

	/**
	 * Returns the shared instance without creating it; this is null if getInstance has never been
	 * called.
	 */
	public synchronized static CommonXMLParser getInstanceJavascript() {
		return commonXMLParser;
	}

	/**
	 * Resolution order: the "unzipFolder" value in the "zacPref" preferences if present, else the
	 * external storage root plus "/zac" when external storage is available, else the private
	 * "temp" app directory. Example: with no preference and storage mounted, the result is
	 * "<external root>/zac".
	 */
	private static String getUnzipFolderPath(Context context) {
		String path;
		if (context.getSharedPreferences("zacPref", Context.MODE_PRIVATE)
				.contains("unzipFolder")) {
			path = context.getSharedPreferences("zacPref",
					Context.MODE_PRIVATE).getString("unzipFolder",
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/zac");
		} else if (Utils.isExternalStorageAvailable())
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/zac";
		else
			path = context.getDir("temp", Context.MODE_PRIVATE)
					.getAbsolutePath();
		return path;
	}

	/**
	 * Reads <path>/ConfigUnzip/config.xml into document. A missing file or a DocumentException
	 * calls the listener, while FileNotFoundException is only printed. document is not reset on
	 * failure, so a previously parsed document stays in place.
	 */
	private void initDocumentParser() throws IOException {
		String pathT = path + File.separator + "ConfigUnzip/config.xml";

		File file = new File(pathT);
		if (file.exists() == true) {
			SAXReader reader = new SAXReader();
			// the config file may come from shared storage, so external entities are never resolved
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputStream inputStream = null;
			try {
				inputStream = new BufferedInputStream(new FileInputStream(file));
				if (inputStream == null)
					return;
				document = reader.read(inputStream);
			} catch (DocumentException e) {
				e.printStackTrace();
				if (listener != null)
					listener.onErrorLoading();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null)
					inputStream.close();
			}
		} else {
			if (listener != null)
				listener.onErrorLoading();
		}
	}

	/**
	 * Reads ConfigUnzip/js/<jsName> line by line, appending '\n' after each line, then trims the
	 * whole result. Example: lines "a" and "b" become "a\nb\n" and then "a\nb". A missing file or
	 * any read error yields an empty string.
	 */
	public String loadJs(String jsName) {
		String string = "";
		String pathT = path + File.separator + "ConfigUnzip/js/" + jsName;
		File file = new File(pathT);
		if (file.exists() == true) {
			try {
				InputStream inputStream = new FileInputStream(file);
				if (inputStream != null) {
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					String receiveString = "";
					StringBuilder stringBuilder = new StringBuilder();
					while ((receiveString = bufferedReader.readLine()) != null) {
						stringBuilder.append(receiveString).append('\n');
					}
					inputStream.close();
					string = stringBuilder.toString();
				}
			} catch (Exception e) {
			}
		}
		string = string.trim();
		return string;
	}

	/**
	 * Each resources/string element becomes a {name, value} JSON handed to the factory with code
	 * 8. A JSONException ends the loop, so entries after the failing one are not loaded.
	 */
	private void loadResourceString() {
		// get resource root
		List<?> resourceNode = document.selectNodes("//resources/string");
		try {
		Iterator<?> iter = resourceNode.iterator();
		while (iter.hasNext()) {
			Node node = (Node) iter.next();

			String name = node.valueOf("@name");
			String value = node.getText();
			if (name != null && value != null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("name", name);
				jsonObject.put("value", value);
				factory.produce(context, 8, jsonObject);
			}

		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each child of every resources/BankInfo element holds comma-separated text in the order
	 * bankName, bankCode, nameDisplay, then optional opt, number and captcha. With fewer than
	 * three fields the index error is swallowed by the inner catch. Example: "A" yields JSON
	 * holding only bankName, and that partial JSON is still passed to the factory with code 10.
	 */
	private void loadBankInfo() {
		List<?> bankNodes = document.selectNodes("//resources/BankInfo");
		try {
			Iterator<?> iter = bankNodes.iterator();
			while (iter.hasNext()) {
				Node node = (Node) iter.next();

				List<?> childView = node.selectNodes("./*");
				Iterator<?> iterator = childView.iterator();
				while (iterator.hasNext()) {
					Node childNode = (Node) iterator.next();
					String name = childNode.getText();
					if (name != null) {
						String[] str = name.split(",");
						JSONObject jsonObject = new JSONObject();
						try {
						jsonObject.put("bankName", str[0]);
						jsonObject.put("bankCode", str[1]);
						jsonObject.put("nameDisplay", str[2]);
						if (str.length >= 4)
							jsonObject.put("opt", str[3]);
						if (str.length >= 5)
							jsonObject.put("number", str[4]);
						if (str.length >= 6)
							jsonObject.put("captcha", str[5]);
						}catch(Exception ex){
							
						}
						factory.produce(context, 10, jsonObject);
					}
				}
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses lazily, then clears the factory's abstract views so that views from an earlier page
	 * do not accumulate before the static and dynamic nodes are applied.
	 */
	public void loadViewFromXml(Activity activity)
			throws IOException, XmlPullParserException, JSONException {
		if (document == null)
			initDocumentParser();
		if (factory != null) {
			factory.clearAbstractView();
		}
		loadStaticView(activity);
		loadDynamicView(activity);
	}

	/**
	 * Loads strings only while the map is empty, so repeated calls do not add duplicate entries.
	 */
	public void loadStringFromXml() throws IOException, XmlPullParserException,
			JSONException {
		if (StringResource.mapStringResource == null
				|| StringResource.mapStringResource.size() <= 0) {
			StringResource.mapStringResource.clear();
			if (document == null)
				initDocumentParser();
			loadResourceString();
		}
	}

	/**
	 * Creates the bank list if needed and fills it only when it is empty; IOException from parsing
	 * is printed, not thrown.
	 */
	public void loadBankInfoFromXml() {
		try {
			if (StringResource.bankSupport == null
					|| StringResource.bankSupport.size() <= 0) {
				if (StringResource.bankSupport == null)
					StringResource.bankSupport = new ArrayList<>();
				StringResource.bankSupport.clear();
				if (document == null)
					initDocumentParser();
				loadBankInfo();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a cache miss the XPath result is queried and stored under the same key. TextView nodes
	 * set text, ImageView nodes set an image, both looked up by their id attribute; other element
	 * names are skipped. Any exception, including a null document, is printed and stops the
	 * remaining nodes.
	 */
	private void loadStaticView(Activity activity) {
		try {
			String key = "//" + page + "/static/*";

			List<?> staticView = GlobalData.cachedXmlViews.get(key);
			if (staticView == null) {

				staticView = document.selectNodes(key);
				GlobalData.cachedXmlViews.put(key, staticView);
			}

			Iterator<?> iter = staticView.iterator();
			while (iter.hasNext()) {
				Node node = (Node) iter.next();
				String name = node.getName();

				String id = node.valueOf("@id");
				String text = node.getText();

				if (name.equals("TextView")) {
					settext(activity, id, text);
				} else if (name.equals("ImageView")) {
					setImage(activity, id, text);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadDynamicView(Activity activity) {
		try {
			String key = "//" + page + "/dynamic/*";

			List<?> childView = GlobalData.cachedXmlViews.get(key);
			if (childView == null) {

				childView = document.selectNodes(key);
				GlobalData.cachedXmlViews.put(key, childView);
			}

			Iterator<?> iterator = childView.iterator();
			// i counts every child, including BankPager and unrecognised elements, so it matches
			// the index loadXmlViewsToCache used for the same node.
			int i = 0;
			while (iterator.hasNext()) {
				Node childNode = (Node) iterator.next();
				String name = childNode.getName();
				if (name.equals("TextView")) {

					JSONObject jsonObject = GlobalData.cachedDynamicViews
							.get(key + "TextView" + i);
					if (jsonObject == null)
						jsonObject = parseTextView(childNode);
					factory.produce(context, 1, jsonObject);

				} else if (name.equals("EditText")) {

					JSONObject jsonObject = GlobalData.cachedDynamicViews
							.get(key + "EditText" + i);
					if (jsonObject == null)
						jsonObject = parseEditText(context, childNode);
					factory.produce(context, 2, jsonObject);

				} else if (name.equals("BankPager")) {

					parseBankPager(childNode);

				} else if (name.equals("HiddenView")) {

					JSONObject jsonObject = GlobalData.cachedDynamicViews
							.get(key + "HiddenView" + i);
					if (jsonObject == null)
						jsonObject = parseHiddenView(context, childNode);

					// After the factory builds the hidden view, a matching activity view of type
					// "input" with a non-zero maxLength gets a LengthFilter. This replaces any
					// existing filters, and the cast assumes that view is an EditText.
					ZHiddenView zHiddenView = (ZHiddenView) factory.produce(context,
							6, jsonObject);
					int id = zHiddenView.getId();
					View v = activity.findViewById(id);
					if (v != null && zHiddenView.getType().equals("input")
							&& zHiddenView.getMaxLength() != 0) {
						EditText editText = (EditText) v;
						editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								zHiddenView.getMaxLength()) });
					}
				} else if (name.equals("ImageView")) {

					JSONObject jsonObject = GlobalData.cachedDynamicViews
							.get(key + "ImageView" + i);
					if (jsonObject == null)
						jsonObject = parseImageView(childNode);
					factory.produce(context, 7, jsonObject);

				} else if (name.equals("View")) {

					JSONObject jsonObject = GlobalData.cachedDynamicViews
							.get(key + "View" + i);
					if (jsonObject == null)
						jsonObject = parseView(context, childNode);
					factory.produce(context, 9, jsonObject);

				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id attribute is resolved to a resource id through getIdentifier. Empty attributes are
	 * put as null, which org.json treats as removing the key, so absent attributes leave no key.
	 */
	private static JSONObject parseView(Context context, Node node)
			throws JSONException {

		String i = node.valueOf("@id");
		int ID = context.getResources().getIdentifier(i, "id",
				context.getPackageName());
		String en = node.valueOf("@enable");
		String bg = node.valueOf("@background");
		String backgroundEnable = node.valueOf("@backgroundEnable");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", ID);
		jsonObject.put("enable", "".equals(en) ? null : en);
		jsonObject.put("background", "".equals(bg) ? null : bg);
		jsonObject.put("backgroundEnable",
				"".equals(backgroundEnable) ? null : backgroundEnable);
		return jsonObject;
	}

	/**
	 * The attributes width1, height1 and gravity1 are stored under width, height and gravity. The
	 * id stays a name string, not a resource id, and text is stored even when empty.
	 */
	private static JSONObject parseTextView(Node node) throws JSONException {
		String id = node.valueOf("@id");
		String append = node.valueOf("@append");
		String width = node.valueOf("@width1");
		String height = node.valueOf("@height1");
		String margin = node.valueOf("@margin");
		String gravity = node.valueOf("@gravity1");
		String background = node.valueOf("@background");
		String textColor = node.valueOf("@textColor");
		String param = node.valueOf("@param");
		String value = node.valueOf("@value");
		String tag = node.valueOf("@tag");
		String name = node.valueOf("@name");
		String inputType = node.valueOf("@inputType");
		String text = node.getText();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", "".equals(id) ? null : id);
		jsonObject.put("append", "".equals(append) ? null : append);
		jsonObject.put("width", "".equals(width) ? null : width);
		jsonObject.put("height", "".equals(height) ? null : height);
		jsonObject.put("margin", "".equals(margin) ? null : margin);
		jsonObject.put("gravity", "".equals(gravity) ? null : gravity);
		jsonObject.put("background", "".equals(background) ? null : background);
		jsonObject.put("textColor", "".equals(textColor) ? null : textColor);
		jsonObject.put("param", "".equals(param) ? null : param);
		jsonObject.put("value", "".equals(value) ? null : value);
		jsonObject.put("tag", "".equals(tag) ? null : tag);
		jsonObject.put("text", text);
		jsonObject.put("name", "".equals(name) ? null : name);
		jsonObject.put("inputType", "".equals(inputType) ? null : inputType);
		return jsonObject;
	}

	/**
	 * Joins the text of all regex children with ';'. Example: "a" and "b" give "a b " then "a;b".
	 * Spaces inside one pattern are turned into ';' as well.
	 */
	private static String parseRegex(Node node) {
		StringBuilder regex = new StringBuilder();
		List<?> regexNodes = node.selectNodes("regex");
		Iterator<?> iterator = regexNodes.iterator();
		while (iterator.hasNext()) {
			Node reg = (Node) iterator.next();
			regex.append(reg.getText() + " ");
		}
		String s = regex.toString().trim().replaceAll(" ", ";");
		return s;
	}

	/**
	 * Reads child elements rather than attributes. The id becomes a numeric string from
	 * getIdentifier, regex holds only the first regex child while regexes holds all of them, and
	 * label is the id attribute of the param child. Null values leave their keys out.
	 */
	private static JSONObject parseEditText(Context context, Node node)
			throws JSONException {

		String id = node.selectSingleNode("id") != null ? node
				.selectSingleNode("id").getText() : null;
		if (id != null)
			id = String.valueOf(context.getResources().getIdentifier(id, "id",
					context.getPackageName()));

		Node paramNode = node.selectSingleNode("param");
		Node requireNode = node.selectSingleNode("require");
		Node errClientMessNode = node.selectSingleNode("errClientMess");
		Node cacheNode = node.selectSingleNode("cache");

		Node regexNode = node.selectSingleNode("regex");
		Node encodeNode = node.selectSingleNode("encode");
		Node patternNode = node.selectSingleNode("pattern");

		String param = paramNode != null ? paramNode.getText() : null;
		String require = requireNode != null ? requireNode.getText() : null;
		String errClientMess = errClientMessNode != null ? errClientMessNode
				.getText() : null;
		String cache = cacheNode != null ? cacheNode.getText() : null;

		String regex = regexNode != null ? regexNode.getText() : null;
		String encode = encodeNode != null ? encodeNode.getText() : null;
		String regexes = parseRegex(node);
		String pattern = patternNode != null ? patternNode.getText() : null;

		String label = paramNode != null ? paramNode.valueOf("@id") : null;

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("param", param);
		jsonObject.put("require", require);
		jsonObject.put("errClientMess", errClientMess);
		jsonObject.put("cache", cache);
		jsonObject.put("regex", regex);
		jsonObject.put("encode", encode);
		jsonObject.put("regexes", regexes);
		jsonObject.put("pattern", pattern);
		jsonObject.put("label", label);

		return jsonObject;
	}

	/**
	 * Builds a fresh pager on each call, feeds it the text of every bank child, and adds it to the
	 * factory unless the factory's list already contains an equal pager.
	 */
	private void parseBankPager(Node node) {
		ZBankPager bankPager = new ZBankPager(context, null);

		List<?> bankList = node.selectNodes("bank");
		Iterator<?> iterator = bankList.iterator();
		while (iterator.hasNext()) {
			Node bankNode = (Node) iterator.next();
			String bank = bankNode.getText();
			bankPager.setBank(bank);
		}
		if (factory.getListAbstractViews().contains(bankPager) == false)
			factory.addAbstractView(bankPager);
	}

	/**
	 * label keeps the raw id text, while id becomes the resource id as a string. maxLength goes
	 * through Integer.parseInt, so non-numeric text throws NumberFormatException, which the
	 * callers catch. A zero or missing value leaves the maxLength key out.
	 */
	private static JSONObject parseHiddenView(Context context, Node node)
			throws JSONException {
		Node paramNode = node.selectSingleNode("param");
		Node idNode = node.selectSingleNode("id");
		Node typeNode = node.selectSingleNode("type");
		Node textNode = node.selectSingleNode("text");
		Node hintNode = node.selectSingleNode("hint");
		Node patternNode = node.selectSingleNode("pattern");
		Node maxLengthNode = node.selectSingleNode("maxLength");
		String param = paramNode != null ? paramNode.getText() : null;
		String id = idNode != null ? idNode.getText() : null;
		if (id != null)
			id = String.valueOf(context.getResources().getIdentifier(id, "id",
					context.getPackageName()));
		String label = idNode != null ? idNode.getText() : null;
		String type = typeNode != null ? typeNode.getText() : null;
		String text = textNode != null ? textNode.getText() : null;
		String hint = hintNode != null ? hintNode.getText() : null;
		String pattern = patternNode != null ? patternNode.getText() : null;
		int maxLength = 0;
		if (maxLengthNode != null)
			maxLength = Integer.parseInt(maxLengthNode.getText());

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", id);
		jsonObject.put("param", param);
		jsonObject.put("type", type);
		jsonObject.put("text", text);
		jsonObject.put("hint", hint);
		jsonObject.put("pattern", pattern);
		if (maxLength != 0) {
			jsonObject.put("maxLength", maxLength);
		}
		jsonObject.put("label", label);

		return jsonObject;
	}

	/**
	 * Each of the four child elements maps to a key of the same name; a missing child leaves its
	 * key out of the JSON.
	 */
	private static JSONObject parseImageView(Node node) throws JSONException {
		Node widthNode = node.selectSingleNode("width");
		Node heightNode = node.selectSingleNode("height");
		Node typeNode = node.selectSingleNode("type");
		Node scaleTypeNode = node.selectSingleNode("scaleType");

		String width = widthNode != null ? widthNode.getText() : null;
		String height = heightNode != null ? heightNode.getText() : null;
		String type = typeNode != null ? typeNode.getText() : null;
		String scaleType = scaleTypeNode != null ? scaleTypeNode.getText()
				: null;

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", type);
		jsonObject.put("width", width);
		jsonObject.put("height", height);
		jsonObject.put("scaleType", scaleType);

		return jsonObject;
	}

	/**
	 * For the six listed ids the text goes to the shared payment_method_name view, not to a view
	 * with that id. Otherwise the id is resolved and the text is set on a ToggleButton or
	 * TextView; missing views and other view types are ignored.
	 */
	private void settext(Activity activity, String id, String text) {

		if (id.equals("zalosdk_zingcard") || id.equals("zalosdk_mobile_card")
				|| id.equals("zalosdk_merge_card")
				|| id.equals("zalosdk_atmacc")
				|| id.equals("zalosdk_redeem_code")
				|| id.equals("zalosdk_zingcoin")) {

			((TextView) activity
					.findViewById(R.id.payment_method_name)).setText(text);

		} else {

			int ID = activity.getResources().getIdentifier(id, "id",
					activity.getPackageName());

			View v = activity.findViewById(ID);
			if (v != null) {
				if (v instanceof ToggleButton)
					((ToggleButton) activity.findViewById(ID)).setText(text);
				else if (v instanceof TextView)
					((TextView) activity.findViewById(ID)).setText(text);
			}
		}
	}

	/**
	 * Loads ConfigUnzip/img/<imageName> from the unzip folder. The name "0.png" hides the view,
	 * and the bitmap is still set on it if the file decodes. A file that does not decode leaves
	 * the image unchanged.
	 */
	private void setImage(Activity activity, String id, String imageName) {
		Bitmap bitmap = null;
		int ID = activity.getResources().getIdentifier(id, "id",
				activity.getPackageName());
		String pathT = path + "/ConfigUnzip/img";
		String img = pathT + "/" + imageName;
		ImageView imageView = (ImageView) activity.findViewById(ID);
		if (imageName.equals("0.png") && imageView != null) {
			imageView.setVisibility(View.GONE);
		}
		bitmap = BitmapFactory.decodeFile(img);
		if (bitmap != null) {
			if (imageView != null)
				imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Pages whose static and dynamic nodes loadXmlViewsToCache stores up front.
	 */
	private final static String[] PAGE_ID = {
			"zalosdk_payment_gateway",
			"zalosdk_activity_zing_card",
			"zalosdk_activity_mobile_card",
			"zalosdk_merge_card",
			"zalosdk_redeem_code", "zalosdk_atm_card_info",
			"zalosdk_activity_atm_card_otp", "zalosdk_activity_sml_card",
			"zalosdk_sms", "zalosdk_zingcoin" };

	/**
	 * True once at least one key has been stored, even if the stored node lists are empty.
	 */
	public static boolean isLoadedXmlViewsToCache() {
		return GlobalData.cachedXmlViews.size() > 0;
	}

	/**
	 * Both caches are cleared first so that entries from an earlier config cannot survive. If the
	 * document is null, the first selectNodes throws, the exception is printed and the caches stay
	 * empty. Strings and bank info load only if the whole page loop completes.
	 */
	public static void loadXmlViewsToCache(Context applicationContext) {

		GlobalData.cachedXmlViews.clear();
		GlobalData.cachedDynamicViews.clear();

		CommonXMLParser parser;
		// keeps the page that the UI thread set: this only needs the document
		synchronized (CommonXMLParser.class) {
			parser = CommonXMLParser.getInstance(applicationContext,
					commonXMLParser != null ? commonXMLParser.page : "");
		}
		Document document = parser.document;

		try {
			for (String page : PAGE_ID) {

				String key = "//" + page + "/static/*";

				GlobalData.cachedXmlViews.put(key,
						document.selectNodes(key));

				key = "//" + page + "/dynamic/*";

				List<?> childView = document.selectNodes(key);
				GlobalData.cachedXmlViews.put(key, childView);

				// Same position counter as in loadDynamicView, so the cached keys line up with its
				// lookups.
				int i = 0;
				Iterator<?> iterator = childView.iterator();
				while (iterator.hasNext()) {

					Node childNode = (Node) iterator.next();
					String name = childNode.getName();
					if (name.equals("TextView")) {

						GlobalData.cachedDynamicViews.put(key
								+ "TextView" + i, parseTextView(childNode));

					} else if (name.equals("EditText")) {

						GlobalData.cachedDynamicViews.put(key
								+ "EditText" + i, parseEditText(
								applicationContext, childNode));

					} else if (name.equals("BankPager")) {
						// bank pagers are built when the view is loaded, not cached
					} else if (name.equals("HiddenView")) {

						GlobalData.cachedDynamicViews.put(key
								+ "HiddenView" + i, parseHiddenView(
								applicationContext, childNode));

					} else if (name.equals("ImageView")) {

						GlobalData.cachedDynamicViews.put(key
								+ "ImageView" + i, parseImageView(childNode));

					} else if (name.equals("View")) {

						GlobalData.cachedDynamicViews.put(key + "View" + i,
								parseView(applicationContext, childNode));

					}
					i++;
				}
			}

			parser.loadStringFromXml();
			parser.loadBankInfoFromXml();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs loadXmlViewsToCache off the UI thread and then calls the callback on the UI thread with
	 * a null result.
	 */
	public static class LoadXMLViewsToCacheAsync extends
			AsyncTask<Void, Void, Void> {

		Context ctx;

		SimpleCallback callback;

		public LoadXMLViewsToCacheAsync(Context ctx, SimpleCallback callback) {
			this.ctx = ctx;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... params) {
			loadXmlViewsToCache(ctx);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (callback != null) {
				callback.onComplete(result);
			}

		}
	}
}
