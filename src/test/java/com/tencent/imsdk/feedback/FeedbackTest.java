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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sampleLogsInAsGuestAndOpensTheFaqInItsLanguage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Wait.until(() -> IMLogin.getLoginResult().retCode == IMErrorDef.SUCCESS);
        assertEquals("Guest", IMLogin.getLoginResult().channel);
        assertNotNull(IMLogin.getLoginResult().openId);

        main.findViewById(R.id.test_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IMFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("German", intent.getStringExtra("language"));
    }

    @Test
    public void faqBrowserShowsCategoriesQuestionsAndSearch() {
        Intent intent = new Intent().putExtra("language", "German");
        ActivityController<IMFeedbackActivity> controller =
                Robolectric.buildActivity(IMFeedbackActivity.class, intent).setup();
        IMFeedbackActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.feedback_listview);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Konto", list.getAdapter().getItem(0));

        String base = com.tencent.imsdk.feedback.utils.Constants.FILES_STORE_ROOT_PATH + activity.getPackageName() + "/faq/de";
        Wait.until(() -> new File(base + "/detail/11").length() > 0);
        assertTrue(new File(base + "/faq_list").length() > 0);
        assertTrue(new File(base + "/last_update").length() > 0);

        shadowOf(list).performItemClick(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.feedback_new_message).getVisibility());
        shadowOf(list).performItemClick(0);
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals("11", item.getStringExtra("faq_id"));
        assertEquals("Konto", item.getStringExtra("item_category"));
        assertTrue(new File(item.getStringExtra("detail_path")).length() > 0);

        activity.findViewById(R.id.feedback_back).performClick();
        assertEquals(2, list.getAdapter().getCount());
        android.widget.SearchView search = activity.findViewById(R.id.feedback_search_view);
        search.setQuery("zahlung", true);
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Zahlung", list.getAdapter().getItem(0));
        assertEquals("Wo ist meine Zahlung?", list.getAdapter().getItem(1));
        search.setQuery("", false);
        Wait.until(() -> "Konto".equals(list.getAdapter().getItem(0)));

        activity.findViewById(R.id.feedback_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
