package com.evdario.tron.projectweathersat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * The host's part that Android would play for the app under test: WorkManager's provider, the
 * launcher entry of the manifest, and the AsyncTask thread, held so a test decides when replies
 * arrive. As a rule it does this around each test.
 */
public final class TestHost extends ExternalResource {

    private static PausedExecutorService asyncTasks;

    private final boolean holdingAsyncTasks;

    public TestHost(boolean holdingAsyncTasks) {
        this.holdingAsyncTasks = holdingAsyncTasks;
    }

    /** Creates WorkManager's initialisation provider, as Android does when the app starts. */
    @Override
    protected void before() {
        Robolectric.setupContentProvider(WorkManagerInitializer.class,
                "com.evdario.tron.projectweathersat.workmanager-init");
        if (holdingAsyncTasks) {
            asyncTasks = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(asyncTasks);
        }
    }

    /** WorkManager keeps its instance in statics, which outlive a test. */
    @Override
    protected void after() {
        try {
            for (String name : new String[] {"sDelegatedInstance", "sDefaultInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (asyncTasks != null) {
            asyncTasks.shutdown();
            asyncTasks = null;
        }
    }

    /** The app's store, WMI_PREFERENCES. */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WMI_PREFERENCES", Context.MODE_PRIVATE);
    }

    /** Starts the activity that the manifest's launcher entry names, as the launcher would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /** Lets the AsyncTasks held by a rule made with true run and their replies reach the main thread, until none is left. */
    public static void runAsyncTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (asyncTasks.runAll() > 0);
    }
}
