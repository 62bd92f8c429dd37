/*
 * Exercises the feedback screens under Robolectric from start to finish: guest login in the sample
 * screen, FAQ browsing, search and per-language files, FAQ votes, filing reports, the report list,
 * unread replies and the older send path. Report states and conversation messages are kept as
 * serialized lists under the user's folder. statuses() and messages() read them back with
 * IMFileUtils, and clearUserFiles empties them before each test so counts start from zero.
 * Wait.stub steers the server answers, and its "last" form returns the last request sent to a
 * path. Wait.until polls for the asynchronous results.
 */
package com.tencent.imsdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.sns.api.IMLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.tencent.imsdk.feedback.base.IMFeedbackResult;
import com.tencent.imsdk.feedback.beans.ConversationDetailBean;
import com.tencent.imsdk.feedback.beans.ConversationStatusBean;
import com.tencent.imsdk.feedback.utils.Constants;
import com.tencent.imsdk.feedback.utils.IMFileUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * The per-user folder, built from the files root, the package name and IMFeedbackHttp.openId.
     */
    private String userDir;

    @Before
    public void clearUserFiles() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Must run before the path below is built, because the path reads openId.
        IMFeedbackHttp.getInstance().initialize(context);
        userDir = Constants.FILES_STORE_ROOT_PATH + context.getPackageName() + "/users/" + IMFeedbackHttp.openId + "/";
        // listFiles() returns null when the folder does not exist yet, so the loop then runs over
        // an empty array and deletes nothing.
        for (File file : new File(userDir + "conversation").listFiles() == null ? new File[0] : new File(userDir + "conversation").listFiles()) {
            file.delete();
        }
        // This file holds the state of every report. Deleting it makes a test's first report the
        // only entry at statuses().get(0).
        new File(userDir + "conversation_status").delete();
    }

    /**
     * The state entry of every report, read from the conversation_status file.
     */
    private ArrayList<ConversationStatusBean> statuses() {
        return new IMFileUtils<ConversationStatusBean>().objectRead(userDir + "conversation_status");
    }

    /**
     * The messages of one conversation, read from conversation/<id>.
     */
    private ArrayList<ConversationDetailBean> messages(int conversationId) {
        return new IMFileUtils<ConversationDetailBean>().objectRead(userDir + "conversation/" + conversationId);
    }

    /** Files a ticket through the report screen and returns the dialog that follows. */
    private AlertDialog fileTicket(IMFeedbackReportActivity report, String title, String content) {
        // Keeps the current dialog, so the wait below ends only when a new one has replaced it.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) report.findViewById(R.id.feedback_report_issue_title)).setText(title);
        ((EditText) report.findViewById(R.id.feedback_report_issue_reportcontent)).setText(content);
        // Submitting brings up a new alert dialog once the report is handled, and the helper
        // returns that dialog.
        report.findViewById(R.id.feedback_report_issue_submit).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void sampleLogsInAsGuestAndOpensTheFaqInItsLanguage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the sample activity starts a guest login. The test waits until its result code
        // is SUCCESS, with channel Guest and an open id.
        Wait.until(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS);
        assertEquals("Guest", IMLogin.getLoginResult().channel);
        assertNotNull(IMLogin.getLoginResult().openId);

        main.findViewById(R.id.test_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IMFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // The feedback button opens IMFeedbackActivity with the extra language "German".
        assertEquals("German", intent.getStringExtra("language"));
    }

    @Test
    public void faqBrowserShowsCategoriesQuestionsAndSearch() {
        // English selects the faq/en folder, as the path built below shows.
        Intent intent = new Intent().putExtra("language", "English");
        ActivityController<IMFeedbackActivity> controller =
                Robolectric.buildActivity(IMFeedbackActivity.class, intent).setup();
        IMFeedbackActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.feedback_listview);
        // Once loaded, the category list has 2 entries with Account first.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Account", list.getAdapter().getItem(0));

        String base = com.tencent.imsdk.feedback.utils.Constants.FILES_STORE_ROOT_PATH + activity.getPackageName() + "/faq/en";
        // Fetched FAQ data is written under faq/en: a detail page for each FAQ id, plus faq_list
        // and last_update.
        Wait.until(() -> new File(base + "/detail/1").length() > 0);
        assertTrue(new File(base + "/faq_list").length() > 0);
        assertTrue(new File(base + "/last_update").length() > 0);

        // Tapping a category switches the list to its questions (2 here) and hides the new-message
        // view.
        shadowOf(list).performItemClick(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_new_message).getVisibility());
        // Tapping a question opens the item screen with its id, its category and the path of a
        // detail file that exists.
        shadowOf(list).performItemClick(0);
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", item.getStringExtra("faq_id"));
        assertEquals("Account", item.getStringExtra("item_category"));
        assertTrue(new File(item.getStringExtra("detail_path")).length() > 0);

        // Back from the questions returns to the 2 categories instead of closing the screen.
        activity.findViewById(R.id.feedback_back).performClick();
        assertEquals(2, list.getAdapter().getCount());
        android.widget.SearchView search = activity.findViewById(R.id.feedback_search_view);
        // A submitted search replaces the list with its matches: the Payment category, then one
        // question.
        search.setQuery("payment", true);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Payment", list.getAdapter().getItem(0));
        assertEquals("Where is my payment?", list.getAdapter().getItem(1));
        // Clearing the query without submitting brings back the category list.
        search.setQuery("", false);
        Wait.until(() -> "Account".equals(list.getAdapter().getItem(0)));

        // Back at the category level finishes the activity.
        activity.findViewById(R.id.feedback_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void faqScreenFollowsItsLanguageAndLaterPullsAndSearchesSafely() throws Exception {
        String base = Constants.FILES_STORE_ROOT_PATH + RuntimeEnvironment.getApplication().getPackageName() + "/faq/de";
        // Puts one cached German FAQ and a last_update stamp in faq/de before any German screen
        // opens.
        new IMFileUtils<com.tencent.imsdk.feedback.beans.FAQContentBean>().objectWrite(new com.tencent.imsdk.feedback.beans.FAQContentBean(
                new org.json.JSONObject("{\"iFaqId\":\"11\",\"sCategoryName\":\"Konto\",\"sFaqTitle\":\"Wie melde ich mich als Gast an?\"}")),
                base + "/faq_list", false);
        java.nio.file.Files.write(new File(base + "/last_update").toPath(), "2016-01-03 12:00:00\n".getBytes());

        // An English screen opened first still lists English categories, so the German cache does
        // not reach it.
        ListView english = Robolectric.buildActivity(IMFeedbackActivity.class, new Intent().putExtra("language", "English"))
                .setup().get().findViewById(R.id.feedback_listview);
        Wait.until(() -> english.getAdapter().getCount() == 2 && "Account".equals(english.getAdapter().getItem(0)));

        IMFeedbackActivity german = Robolectric.buildActivity(IMFeedbackActivity.class, new Intent().putExtra("language", "German"))
                .setup().get();
        ListView list = german.findViewById(R.id.feedback_listview);
        // The German screen shows Zahlung first although the seeded cache holds only Konto, so
        // what it lists is not the seeded cache alone.
        Wait.until(() -> list.getAdapter().getCount() == 2 && "Zahlung".equals(list.getAdapter().getItem(0)));
        ((android.widget.SearchView) german.findViewById(R.id.feedback_search_view)).setQuery("zahlung", true);
        Wait.until(() -> "Wo ist meine Zahlung?".equals(list.getAdapter().getItem(1)));
        // The German search finds the German question, and tapping it passes on its German
        // category.
        shadowOf(list).performItemClick(1);
        assertEquals("Zahlung", shadowOf(german).getNextStartedActivity().getStringExtra("item_category"));

        // A Thai screen with no FAQ data. A submitted search must leave the list empty and not
        // throw.
        IMFeedbackActivity empty = Robolectric.buildActivity(IMFeedbackActivity.class, new Intent().putExtra("language", "Thai"))
                .setup().get();
        ((android.widget.SearchView) empty.findViewById(R.id.feedback_search_view)).setQuery("pay", true);
        // Waits on a condition that is already true, only to let pending work run before the
        // check.
        Wait.until(() -> true);
        assertEquals(0, ((ListView) empty.findViewById(R.id.feedback_listview)).getAdapter().getCount());
    }

    @Test
    public void faqDetailShowsThePageAndVotesOnce() {
        // A new id on each run, so no earlier vote for this FAQ can exist.
        String faqId = String.valueOf(System.nanoTime());
        Intent intent = new Intent().putExtra("faq_id", faqId).putExtra("item_category", "Payment")
                .putExtra("detail_path", "/tmp/page3");
        IMFeedbackItemActivity item = Robolectric.buildActivity(IMFeedbackItemActivity.class, intent).setup().get();
        assertEquals("file:///tmp/page3", shadowOf((WebView) item.findViewById(R.id.feedback_item_webview)).getLastLoadedUrl());
        assertEquals("Payment", ((TextView) item.findViewById(R.id.feedback_webview_category)).getText().toString());

        // A single "no" vote disables both buttons, so a second vote cannot be cast.
        item.findViewById(R.id.feedback_helpfulornot_no).performClick();
        assertFalse(item.findViewById(R.id.feedback_helpfulornot_yes).isEnabled());
        assertFalse(item.findViewById(R.id.feedback_helpfulornot_no).isEnabled());
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        // The confirmation toast shows the feedback_OK string.
        assertEquals(item.getString(R.string.feedback_OK), ShadowToast.getTextOfLatestToast());
        org.json.JSONObject vote = Wait.stub("last", "path", "/index.php/api/ClientApi/voteFaq");
        assertEquals(faqId, vote.optString("iFaqId"));
        // The "no" button sends iOption 2 with this FAQ's id.
        assertEquals("2", vote.optString("iOption"));
    }

    @Test
    public void reportNeedsTitleAndContentThenStoresTheTicketAndOpensIt() {
        IMFeedbackReportActivity report = Robolectric.buildActivity(IMFeedbackReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.feedback_report_issue_title)).setText("only a title");
        // With only a title filled in, submit leaves the title as typed and files nothing.
        report.findViewById(R.id.feedback_report_issue_submit).performClick();
        assertEquals("only a title", ((EditText) report.findViewById(R.id.feedback_report_issue_title)).getText().toString());

        // A 256-char title is cut to 255 chars, both in the stored state and in the addFeedback
        // request that is sent.
        char[] longTitle = new char[256];
        Arrays.fill(longTitle, 't');
        AlertDialog dialog = fileTicket(report, new String(longTitle), "my payment is missing");
        ConversationStatusBean status = statuses().get(0);
        assertEquals(255, status.getTitle().length());
        // A new report is stored with status 2 and feedback category 1, and its content becomes
        // the conversation's first message.
        assertEquals(2, status.getStatus());
        assertEquals(1, status.getFeedbackCategoryId());
        assertEquals("my payment is missing", messages(status.getConversiontId()).get(0).sContent);
        assertEquals(255, Wait.stub("last", "path", "/index.php/api/ClientApi/addFeedback").optString("sFeedbackTitle").length());

        // The dialog's positive button opens the conversation screen for the new report and
        // finishes the report screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> true);
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(IMFeedbackConversationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(status.getConversiontId(), ((ConversationStatusBean) next.getSerializableExtra("conversation_instance")).getConversiontId());
        assertTrue(report.isFinishing());
    }

    @Test
    public void ticketListShowsEachStatusAndOpensTheConversation() {
        IMFeedbackReportActivity report = Robolectric.buildActivity(IMFeedbackReportActivity.class).setup().get();
        fileTicket(report, "first", "one");
        int first = statuses().get(0).getConversiontId();
        // Sets the first report's status and unread count to 0, so the list shows it as closed.
        IMFileUtils.IMFileStatusUtils.updateStatusAndUnreadByConversationID(first, 0, 0);
        fileTicket(report, "second", "two");

        IMFeedbackNewMessageActivity list = Robolectric.buildActivity(IMFeedbackNewMessageActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.feedback_ticket_listview);
        // populateItems lays out the list's rows, so getChildAt can reach them.
        shadowOf(listView).populateItems();
        assertEquals(2, listView.getAdapter().getCount());
        // Row 0 is the open "second" report and shows the mail icon. Row 1 is the closed first
        // report and shows the close mark with no red dot.
        View open = listView.getChildAt(0);
        View closed = listView.getChildAt(1);
        assertEquals("second", ((TextView) open.findViewById(R.id.feedback_ticket_list_item_title)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.feedback_ticket_list_newmessageitem_mail).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.feedback_ticket_list_message_close).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.feedback_ticket_list_message_close).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.feedback_ticket_list_newmessage_redpot).getVisibility());

        // Tapping row 1 opens the conversation of the first report.
        shadowOf(listView).performItemClick(1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(first, ((ConversationStatusBean) next.getSerializableExtra("conversation_instance")).getConversiontId());
    }

    @Test
    public void unreadRepliesAreCountedStoredAndMarkedReadInTheConversation() {
        IMFeedbackReportActivity report = Robolectric.buildActivity(IMFeedbackReportActivity.class).setup().get();
        fileTicket(report, "lost item", "where is my sword");
        int id = statuses().get(0).getConversiontId();
        // Stubs a server reply for this conversation with iStatus 1.
        Wait.stub("reply", "iConversationId", String.valueOf(id), "sContent", "we sent it back", "iStatus", "1");

        IMFeedbackResult[] result = new IMFeedbackResult[1];
        IMFeedbackHttp.getInstance().getUnreadMessage(report, r -> result[0] = r);
        Wait.until(() -> result[0] != null);
        assertEquals(IMErrorDef.SUCCESS, result[0].retCode);
        // One pull counts 1 unread reply, stores it as the conversation's message and sets the
        // report status to 1.
        assertEquals(1, result[0].count);
        assertEquals(1, statuses().get(0).getStatus());
        assertEquals("we sent it back", messages(id).get(0).sContent);
        Wait.stub("reply", "iConversationId", String.valueOf(id), "sContent", "and a shield", "iStatus", "1");
        result[0] = null;
        IMFeedbackHttp.getInstance().getUnreadMessage(report, r -> result[0] = r);
        Wait.until(() -> result[0] != null);
        // A second stubbed reply brings the count to 2, so unread counts add up across pulls until
        // the conversation is opened.
        assertEquals(2, result[0].count);

        IMFeedbackActivity faq = Robolectric.buildActivity(IMFeedbackActivity.class).setup().get();
        // The FAQ screen shows its red dot while unread replies exist.
        Wait.until(() -> faq.findViewById(R.id.feedback_newmessage_redpot).getVisibility() == View.VISIBLE);

        // Passes the stored state entry, unread count included, together with a title.
        Intent intent = new Intent().putExtra("conversation_instance", statuses().get(0)).putExtra("consaTitle", "lost item");
        IMFeedbackConversationActivity conversation =
                Robolectric.buildActivity(IMFeedbackConversationActivity.class, intent).setup().get();
        // Opening the conversation marks it read: status 2 and 0 unread.
        assertEquals(2, statuses().get(0).getStatus());
        assertEquals(0, statuses().get(0).getUnreadMessageCount());
        assertEquals("lost item", ((TextView) conversation.findViewById(R.id.feedback_reply_title)).getText().toString());

        ((EditText) conversation.findViewById(R.id.feedback_reply_input)).setText("thanks");
        // Sending puts the reply at list position 0 and into the stored messages right away.
        conversation.findViewById(R.id.feedback_reply_sumbit).performClick();
        ListView messages = conversation.findViewById(R.id.feedback_conversation_listview);
        assertEquals("thanks", ((ConversationDetailBean) messages.getAdapter().getItem(0)).sContent);
        assertEquals("thanks", messages(id).get(0).sContent);
        Wait.until(() -> "thanks".equals(Wait.stub("last", "path", "/index.php/api/ClientApi/addFeedback").optString("sFeedbackContent")));
        // The follow-up goes out on the same addFeedback path, carrying iNewOrOld "2".
        assertEquals("2", Wait.stub("last", "path", "/index.php/api/ClientApi/addFeedback").optString("iNewOrOld"));
        long answered = System.currentTimeMillis() + 500;
        // After half a second the stored messages must still hold "thanks" only once, so the
        // server's answer does not add it again.
        Wait.until(() -> System.currentTimeMillis() > answered);
        assertEquals(1, messages(id).stream().filter(m -> "thanks".equals(m.sContent)).count());
    }

    @Test
    public void closedConversationIsReadButCannotBeAnswered() {
        IMFeedbackReportActivity report = Robolectric.buildActivity(IMFeedbackReportActivity.class).setup().get();
        fileTicket(report, "closed", "done?");
        int id = statuses().get(0).getConversiontId();
        // A reply with iStatus 0 closes the conversation.
        Wait.stub("reply", "iConversationId", String.valueOf(id), "sContent", "done", "iStatus", "0");
        IMFeedbackResult[] result = new IMFeedbackResult[1];
        IMFeedbackHttp.getInstance().getUnreadMessage(report, r -> result[0] = r);
        Wait.until(() -> result[0] != null);
        assertEquals(1, result[0].count);

        IMFeedbackConversationActivity conversation = Robolectric.buildActivity(IMFeedbackConversationActivity.class,
                new Intent().putExtra("conversation_instance", statuses().get(0))).setup().get();
        // A closed conversation disables the reply field and the send button, and its status stays
        // 0.
        assertFalse(conversation.findViewById(R.id.feedback_reply_sumbit).isEnabled());
        assertFalse(conversation.findViewById(R.id.feedback_reply_input).isEnabled());
        assertEquals(0, statuses().get(0).getStatus());
        result[0] = null;
        IMFeedbackHttp.getInstance().getUnreadMessage(report, r -> result[0] = r);
        Wait.until(() -> result[0] != null);
        // Its reply was counted once. After the conversation is opened, the next pull counts 0.
        assertEquals(0, result[0].count);
    }

    @Test
    public void unreadCountWithoutTicketsIsZeroAndAFailureIsReported() {
        IMFeedbackReportActivity report = Robolectric.buildActivity(IMFeedbackReportActivity.class).setup().get();
        IMFeedbackResult[] result = new IMFeedbackResult[1];
        IMFeedbackHttp.getInstance().getUnreadMessage(report, r -> result[0] = r);
        // With no reports the count is 0, and the callback has already run when getUnreadMessage
        // returns, since no wait comes before the check.
        assertEquals(0, result[0].count);

        fileTicket(report, "t", "c");
        // A failed pullReponse request gives the result code NETWORK and a count of -1.
        Wait.stub("fail", "path", "/index.php/api/ClientApi/pullReponse");
        result[0] = null;
        IMFeedbackHttp.getInstance().getUnreadMessage(report, r -> result[0] = r);
        Wait.until(() -> result[0] != null);
        assertEquals(IMErrorDef.NETWORK, result[0].retCode);
        assertEquals(-1, result[0].count);

        for (String answer : new String[] {"1", "empty"}) {
            // A stubbed code of "1" or "empty" must give the same NETWORK result and -1.
            Wait.stub("fail", "path", "/index.php/api/ClientApi/pullReponse", "code", answer);
            result[0] = null;
            IMFeedbackHttp.getInstance().getUnreadMessage(report, r -> result[0] = r);
            Wait.until(() -> result[0] != null);
            assertEquals(IMErrorDef.NETWORK, result[0].retCode);
            assertEquals(-1, result[0].count);
        }
    }

    @Test
    public void legacyFeedbackSendsTheRequest() {
        IMLogin.initialize(RuntimeEnvironment.getApplication());
        IMLogin.setChannel("Guest");
        // Logs the Guest channel out so the request goes out with no open id.
        IMLogin.getInstance("Guest").logout();
        // The text holds &, %, + and #, so it checks that the text arrives unchanged. The nanoTime
        // suffix tells this request apart from earlier ones.
        String text = "Level 3 & 4: 50% off +gems #shop=empty " + System.nanoTime();
        new Feedback(RuntimeEnvironment.getApplication()).send(text);
        Wait.until(() -> text.equals(Wait.stub("last", "path", "/gjhkf/index.php/app/Feedback/add").optString("sQuestion")));
        org.json.JSONObject sent = Wait.stub("last", "path", "/gjhkf/index.php/app/Feedback/add");
        // sOpenId must be sent and empty; the "absent" default would show only if it were left
        // out.
        assertEquals("", sent.optString("sOpenId", "absent"));
        assertEquals("1001", sent.optString("iGameId"));
        assertEquals("Android", sent.optString("sPlatform"));
        // The request also carries game id 1001, platform Android and the device model.
        assertEquals(android.os.Build.MODEL, sent.optString("sModel"));
    }

    @Test
    public void searchKeepsValuesMatchingAnyWordIgnoringCase() {
        FileAdapter adapter = new FileAdapter(RuntimeEnvironment.getApplication());
        adapter.replaceDisplayObjects(Arrays.asList("Account", "Payment"));
        // The displayed list starts with two categories, while the search runs over all five
        // values.
        adapter.setTotalObjects(new ArrayList<>(Arrays.asList("Account", "Login help", "Payment", "Pay later", "Events")));
        // The query splits on whitespace into PAY and login and matches without regard to case.
        // Login help, Payment and Pay later match and keep their order; Account and Events do not.
        adapter.getFilter().filter(" PAY  login");
        Wait.until(() -> adapter.getCount() == 3);
        assertEquals(Arrays.asList("Login help", "Payment", "Pay later"), Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2)));
        adapter.replaceDisplayObjects(null);
        // After the displayed list is set to null, an empty query must still give two entries with
        // Account first.
        adapter.getFilter().filter("");
        Wait.until(() -> adapter.getCount() == 2);
        assertEquals("Account", adapter.getItem(0));
    }
}
