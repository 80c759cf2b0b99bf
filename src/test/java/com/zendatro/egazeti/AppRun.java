package com.zendatro.egazeti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import com.zendatro.backendstub.BackendStandIn;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.UserItem;
import com.zendatro.egazeti.networking.MunSharedNetwork;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the backend stand-in: shared by the tests and the start command. */
public final class AppRun {

    private AppRun() {
    }

    /** The backend stand-in, started once per JVM, with its state back at the seed. */
    public static BackendStandIn backend() {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        return backend;
    }

    /** A returning user: the terms accepted and the credentials stored, as the first run leaves them. */
    public static void signedIn(String phone, String code) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("firstTime", false).putBoolean("termsAndCondition", true).apply();
        UserItem user = new UserItem();
        user.setPhoneOrEmail(phone);
        user.setAuthCodeOrPassword(code);
        user.setNotificationToken("");
        new MUNDatabaseAdapter(app).storeUserInfo(user);
    }

    /**
     * Ends a test's app process: its statics would outlive it in Robolectric's shared class loader. The database
     * helper is closed and dropped, so the next test opens its own file; JobIntentService forgets the job
     * queues it bound to this test's JobScheduler; the local broadcast manager is dropped with this test's receivers;
     * the shared network stops and is dropped, so no answer to this test's requests reaches the next test's receivers.
     */
    public static void endProcess() throws ReflectiveOperationException {
        Field instance = Class.forName("com.zendatro.egazeti.models.MUNDatabaseAdapter$MUNDatabase").getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object helper = instance.get(null);
        if (helper != null) {
            ((android.database.sqlite.SQLiteOpenHelper) helper).close();
        }
        instance.set(null, null);
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        Field network = MunSharedNetwork.class.getDeclaredField("sharedNetwork");
        network.setAccessible(true);
        if (network.get(null) != null) {
            Field queue = MunSharedNetwork.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            RequestQueue requests = (RequestQueue) queue.get(network.get(null));
            if (requests != null) {
                requests.cancelAll(request -> true);
                requests.stop();
            }
            network.set(null, null);
        }
    }

    /**
     * Creates the content providers the manifest declares, as the system does when the app's process starts
     * (Robolectric does not): Picasso and TedPermission take their context from theirs.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** Runs the main looper until the condition holds; false when it did not within the time. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The next activity the app started, created and shown as the system would; null when none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric's JobScheduler with the work kept: its own drops the JobWorkItem a JobIntentService enqueues.
     * As the system's, it keeps one job per id and the work enqueued under that id until the job runs (declared in
     * robolectric.properties).
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptWorkScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        final Map<Integer, List<Intent>> work = new HashMap<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.computeIfAbsent(job.getId(), id -> new ArrayList<>()).add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /**
     * Runs the background work the app asked for, as the system would: each pending job's service handles the work
     * enqueued for its id on a worker thread, until it ends (JobIntentService.onHandleWork; Robolectric's JobScheduler
     * runs none by itself; a job scheduled without work gets an empty intent), and each started service gets its start
     * command. Returns how many ran.
     */
    public static int runBackgroundWork() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        int ran = 0;
        // the app may enqueue from a background task (MainActivity's DTBackgroundHelper): give it a moment
        waitFor(() -> !scheduler.getAllPendingJobs().isEmpty(), 2000);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            List<Intent> work = ((KeptWorkScheduler) Shadow.extract(scheduler)).work.remove(job.getId());
            Service service = Robolectric.buildService(serviceClass(job.getService().getClassName())).create().get();
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            for (Intent intent : work != null ? work : List.of(new Intent())) {
                // on a worker thread, as the system runs it; the main looper runs, and delivers the answers the work
                // may wait for, only until the work has ended: what it did not wait for is not delivered here
                ReflectiveOperationException[] failure = new ReflectiveOperationException[1];
                Thread worker = new Thread(() -> {
                    try {
                        handle.invoke(service, intent);
                    } catch (ReflectiveOperationException e) {
                        failure[0] = e;
                    }
                });
                worker.start();
                for (long end = System.currentTimeMillis() + 60000; !ended(worker); ) {
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException(job.getService().getClassName() + " did not end its work");
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                }
                if (failure[0] != null) {
                    throw failure[0];
                }
            }
            ran++;
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(serviceClass(started.getComponent().getClassName()), started).create().startCommand(0, 1);
            ran++;
        }
        return ran;
    }

    /** Whether the thread has ended, waiting for it 10 ms at most. */
    private static boolean ended(Thread thread) {
        try {
            thread.join(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) throws ClassNotFoundException {
        return (Class<? extends Service>) Class.forName(name);
    }

    /** What a screen shows: the activity's name and its visible texts. */
    public static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
