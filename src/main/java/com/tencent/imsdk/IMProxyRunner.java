/*
 * startProxyTask files the task in a map under a fresh int id and starts ProxyActivity with that
 * id as an extra. The activity looks the task up, hands itself to onPostProxy, and on
 * onActivityResult removes the task, forwards the result and finishes. The map is static state,
 * shared across all calls through the singleton.
 */
package com.tencent.imsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Starts a proxy activity for each task and hands the task the activity and its results. */
public class IMProxyRunner {
    private static final IMProxyRunner instance = new IMProxyRunner();
    private static final String TASK_ID = "im_proxy_task_id";
    private final ConcurrentHashMap<Integer, IMProxyTask> tasks = new ConcurrentHashMap<Integer, IMProxyTask>();
    /**
     * incrementAndGet makes the first id 1, so the default 0 in getIntExtra never matches a task.
     */
    private final AtomicInteger nextId = new AtomicInteger();

    public static IMProxyRunner getInstance() {
        return instance;
    }

    public void startProxyTask(IMProxyTask task) {
        // Runs before the task is filed or the activity starts.
        task.onPreProxy();
        int id = nextId.incrementAndGet();
        tasks.put(id, task);
        Intent intent = new Intent(task.context, ProxyActivity.class).putExtra(TASK_ID, id);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(task.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        task.context.startActivity(intent);
    }

    /** The proxy activity: declared in the manifest, without a window of its own. */
    public static class ProxyActivity extends Activity {
        private IMProxyTask task;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            task = instance.tasks.get(getIntent().getIntExtra(TASK_ID, 0));
            // No task is filed under this id, for example when the activity was recreated in a new
            // process. The activity simply closes.
            if (task == null) {
                finish();
                return;
            }
            // The task usually starts another activity for a result from here.
            task.onPostProxy(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Removed before the callback, so each task gets at most one result.
            instance.tasks.remove(getIntent().getIntExtra(TASK_ID, 0));
            task.onActivityResult(requestCode, resultCode, data);
            finish();
        }
    }
}
