/*
 * Writes a small config.xml and a script under a temp folder and points the zacPref unzipFolder
 * preference at it. It then checks what CommonXMLParser reads from there: the cached static and
 * dynamic view lists, the JSON for each view, string resources, bank entries, values pushed into
 * views with matching ids, and scripts. The StringResource maps are static and are cleared before
 * each test. GlobalData caches are cleared only where a test needs them empty.
 */
package com.ralravel.zalo.zalosdk.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.model.ZBankPager;
import com.tencent.imsdk.feedback.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonXMLParserTest {
    /**
     * One page, zalosdk_activity_zing_card, with 3 static and 4 dynamic views, plus two bank
     * lines: one with six comma fields and one with three.
     */
    private static final String CONFIG = "<config>"
            + "<resources><string name=\"pay_title\">Pay now</string>"
            + "<BankInfo><bank>Vietcombank,VCB,VCB Bank,1,0,1</bank><bank>ACB,ACB,ACB Bank</bank></BankInfo></resources>"
            + "<zalosdk_activity_zing_card><static>"
            + "<TextView id=\"zalosdk_zingcard\">Zing card</TextView>"
            + "<TextView id=\"feedback_list\">Enter the card</TextView>"
            + "<ImageView id=\"feedback_newmessage_redpot\">0.png</ImageView>"
            + "</static><dynamic>"
            + "<TextView id=\"note\" tag=\"n\">Fee 0%</TextView>"
            + "<EditText><id>feedback_reply_input</id><param>serial</param><regex>a</regex><regex>b</regex></EditText>"
            + "<HiddenView><id>feedback_reply_input</id><type>input</type><maxLength>12</maxLength></HiddenView>"
            + "<BankPager><bank>VCB</bank><bank>ACB</bank></BankPager>"
            + "</dynamic></zalosdk_activity_zing_card></config>";

    private Context context;
    private File folder;

    @Before
    public void writeConfig() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // A new temp folder each run. The parser finds it only through the unzipFolder preference
        // written below.
        folder = Files.createTempDirectory("zac").toFile();
        // Creates ConfigUnzip and its js folder first, because Files.write does not create missing
        // parent folders.
        new File(folder, "ConfigUnzip/js").mkdirs();
        Files.write(new File(folder, "ConfigUnzip/config.xml").toPath(), CONFIG.getBytes("UTF-8"));
        // The script has leading spaces and a trailing newline, so the trimming in loadJs can be
        // checked.
        Files.write(new File(folder, "ConfigUnzip/js/pay.js").toPath(), "  var a = 1; // one\nrun(a);\n".getBytes("UTF-8"));
        // commit() writes at once, so the parser already sees this folder when the test body
        // starts.
        context.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit()
                .putString("unzipFolder", folder.getPath()).commit();
        // These static maps survive between tests. Clearing them keeps counts such as the 2 banks
        // exact.
        StringResource.mapStringResource.clear();
        StringResource.bankSupport.clear();
    }

    @Test
    public void loadsAPagesViewsStringsBanksAndScripts() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        TextView methodName = new TextView(activity);
        // Receives the text of the static zalosdk_zingcard entry ("Zing card"). The other views
        // share ids with the config's entries.
        methodName.setId(R.id.payment_method_name);
        TextView hint = new TextView(activity);
        hint.setId(com.tencent.imsdk.feedback.R.id.feedback_list);
        ImageView logo = new ImageView(activity);
        logo.setId(com.tencent.imsdk.feedback.R.id.feedback_newmessage_redpot);
        EditText serial = new EditText(activity);
        serial.setId(com.tencent.imsdk.feedback.R.id.feedback_reply_input);
        layout.addView(methodName);
        layout.addView(hint);
        layout.addView(logo);
        layout.addView(serial);
        activity.setContentView(layout);

        // The instance is tied to the page name that selects the XML section.
        CommonXMLParser parser = CommonXMLParser.getInstance(context, "zalosdk_activity_zing_card");
        CommonXMLParser.loadXmlViewsToCache(context);
        assertTrue(CommonXMLParser.isLoadedXmlViewsToCache());
        String dynamic = "//zalosdk_activity_zing_card/dynamic/*";
        assertEquals(4, GlobalData.cachedXmlViews.get(dynamic).size());
        assertEquals(3, GlobalData.cachedXmlViews.get("//zalosdk_activity_zing_card/static/*").size());
        assertEquals("Fee 0%", GlobalData.cachedDynamicViews.get(dynamic + "TextView0").getString("text"));
        assertEquals("12", GlobalData.cachedDynamicViews.get(dynamic + "HiddenView2").getString("maxLength"));
        // The EditText's two regex children are joined with ';' into "a;b". The HiddenView's
        // maxLength stays the text "12".
        assertEquals("a;b", GlobalData.cachedDynamicViews.get(dynamic + "EditText1").getString("regexes"));
        assertEquals("Pay now", StringResource.mapStringResource.get("pay_title"));

        // Applies the cached page values to the activity's matching views.
        parser.loadViewFromXml(activity);
        assertEquals("Zing card", methodName.getText().toString());
        assertEquals("Enter the card", hint.getText().toString());
        // The logo's ImageView entry, with the text 0.png, leaves the view GONE.
        assertEquals(View.GONE, logo.getVisibility());
        InputFilter[] filters = serial.getFilters();
        // The HiddenView aimed at feedback_reply_input installs its maxLength of 12 as the field's
        // first input filter.
        assertEquals(12, ((InputFilter.LengthFilter) filters[0]).getMax());
        // All four dynamic entries become views in document order, with the fourth, BankPager, as
        // a ZBankPager.
        assertEquals(4, parser.getFactory().getListAbstractViews().size());
        assertEquals("Fee 0%", ((TextView) parser.getFactory().getListAbstractViews().get(0)).getText().toString());
        assertTrue(parser.getFactory().getListAbstractViews().get(3) instanceof ZBankPager);

        // loadJs trims the outer whitespace but keeps line comments, and it returns "" for a file
        // that does not exist.
        assertEquals("var a = 1; // one\nrun(a);", parser.loadJs("pay.js"));
        assertEquals("", parser.loadJs("missing.js"));
    }

    @Test
    public void splitsBankLinesIntoTheirFields() throws Exception {
        // Reads the BankInfo lines from resources, splitting each one on commas.
        CommonXMLParser.getInstance(context, "zalosdk_sms").loadBankInfoFromXml();
        assertEquals(2, StringResource.bankSupport.size());
        JSONObject vcb = StringResource.bankSupport.get(0);
        // Fields go by position: the second is bankCode, the third nameDisplay and the fourth
        // captcha. So "Vietcombank,VCB,VCB Bank,1,0,1" gives VCB, VCB Bank and 1.
        assertEquals("VCB", vcb.getString("bankCode"));
        assertEquals("VCB Bank", vcb.getString("nameDisplay"));
        assertEquals("1", vcb.getString("captcha"));
        JSONObject acb = StringResource.bankSupport.get(1);
        assertEquals("ACB Bank", acb.getString("nameDisplay"));
        // A line with only three fields gets no opt key, so later keys are added only when their
        // field is present.
        assertTrue(!acb.has("opt"));
    }

    @Test
    public void missingConfigCallsTheListenerAndTheAsyncLoaderCallsBack() {
        int[] errors = new int[1];
        // This listener must be the one that fires on the next getInstance call, made after
        // unzipFolder is pointed at a folder that does not exist.
        CommonXMLParser.getInstance(context, "").setListener(() -> errors[0]++);
        context.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit()
                .putString("unzipFolder", new File(folder, "empty").getPath()).commit();
        CommonXMLParser.getInstance(context, "");
        // One failed load gives exactly one listener call.
        assertEquals(1, errors[0]);

        context.getSharedPreferences("zacPref", Context.MODE_PRIVATE).edit()
                .putString("unzipFolder", folder.getPath()).commit();
        // Emptied so the check below can pass only if the async loader fills the cache again.
        GlobalData.cachedXmlViews.clear();
        boolean[] done = new boolean[1];
        // The loader runs in the background and calls the lambda when it finishes; Wait.until
        // polls the flag.
        new CommonXMLParser.LoadXMLViewsToCacheAsync(context, result -> done[0] = true).execute();
        Wait.until(() -> done[0]);
        // The config has no zalosdk_sms section, yet the reloaded cache must hold a non-null entry
        // for its static key.
        assertNotNull(GlobalData.cachedXmlViews.get("//zalosdk_sms/static/*"));
        // The async reload from a valid folder adds no listener call, so the count stays at 1.
        assertEquals(0, errors[0] - 1);
    }
}
