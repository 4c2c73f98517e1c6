/*
 * Opens each imagery screen from its home button and checks the load cycle. While downloads are
 * held, the loader shows and the chooser is disabled; once TestHost.runAsyncTasks lets them
 * finish, the image appears, either as a looping animation of eight or eleven frames or as a
 * still. The pick helper then changes the mode in the chooser panel and checks the checkboxes, the
 * label, the reload and three ways of closing. Separate tests cover a download that yields no
 * image, how JMA frame URLs follow the UTC clock and their play order, and that picking the mode
 * already shown starts no download.
 */
package com.evdario.tron.projectweathersat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageryScreensTest {

    @Rule
    public final TestHost host = new TestHost(true);

    @Test
    public void isroStartsWithTheAnimationAndSwitchesToAStill() throws Exception {
        // openFromHome checks that the started intent names ISROActivity, then builds the screen
        // from that same intent.
        ActivityController<ISROActivity> screen = openFromHome(R.id.isroButton, ISROActivity.class);
        ISROActivity isro = screen.get();
        loads(isro, "isro");
        assertEquals(isro.getString(R.string.insatAnimated), text(isro, "isroPopupButtonText"));
        // UrlGenerationEngine appends numbered .jpg names to the prefix. Index 0 gives x41.jpg and
        // index 7 gives x48.jpg, one name for each of the eight animation frames.
        assertEquals("x41.jpg", isro.UrlGenerationEngine("x")[0]);
        assertEquals("x48.jpg", isro.UrlGenerationEngine("x")[7]);
        assertLoopingAnimation(image(isro, "isro"), 8);

        pick(screen, "isro", "InsatAnimated", "Microphysics", R.string.insatMicrophysics);
        // Moving from the animated mode to Microphysics drops the animation background and shows a
        // single bitmap instead.
        assertNull(image(isro, "isro").getBackground());
        assertTrue(image(isro, "isro").getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void jmaStartsWithHeavyRainsAnimationAndSwitchesMode() throws Exception {
        ActivityController<JMAActivity> screen = openFromHome(R.id.jmaButton, JMAActivity.class);
        JMAActivity jma = screen.get();
        loads(jma, "jma");
        assertEquals(jma.getString(R.string.himaHeavyRains), text(jma, "jmaPopupButtonText"));
        assertLoopingAnimation(image(jma, "jma"), 11);

        pick(screen, "jma", "HimaHeavyRains", "HimaTrueColor", R.string.himaTrueColor);
        // Both JMA modes animate eleven frames.
        assertLoopingAnimation(image(jma, "jma"), 11);
    }

    @Test
    public void noaaStartsWithWeeklyMinimumAndSwitchesMode() throws Exception {
        ActivityController<NOAAActivity> screen = openFromHome(R.id.noaaButton, NOAAActivity.class);
        NOAAActivity noaa = screen.get();
        loads(noaa, "noaa");
        assertEquals(noaa.getString(R.string.noaaWeekMinTemp), text(noaa, "noaaPopupButtonText"));
        // NOAA and ESA show a still image, so only the presence of a drawable is checked.
        assertNotNull(image(noaa, "noaa").getDrawable());

        pick(screen, "noaa", "NOAAWeekMinTemp", "NOAA7DayPerTotal", R.string.noaa7DayPerTotal);
        assertNotNull(image(noaa, "noaa").getDrawable());
    }

    @Test
    public void esaStartsWithInfraredLowAndSwitchesMode() throws Exception {
        ActivityController<ESAActivity> screen = openFromHome(R.id.esaButton, ESAActivity.class);
        ESAActivity esa = screen.get();
        loads(esa, "esa");
        assertEquals(esa.getString(R.string.esaIRLow), text(esa, "esaPopupButtonText"));
        assertNotNull(image(esa, "esa").getDrawable());

        pick(screen, "esa", "ESAIRLow", "ESAAMV", R.string.esaAMV);
        assertNotNull(image(esa, "esa").getDrawable());
    }

    @Test
    public void isroDownloadWithNoImageShowsTheTimeoutText() {
        // The screen is built directly, not from home, and its first download is left to finish
        // before the test starts its own.
        ISROActivity isro = Robolectric.buildActivity(ISROActivity.class).setup().get();
        TestHost.runAsyncTasks();

        // The target is not an image, so the downloader ends without a bitmap.
        new ISROAsyncDownloader(isro, image(isro, "isro")).execute("http://satellite.imd.gov.in/img/none.txt");
        TestHost.runAsyncTasks();

        // With no image, the loader text switches to the timeout message and stays visible, the
        // image stays hidden, and the chooser is enabled again.
        assertEquals(isro.getString(R.string.instaTimeoutError), text(isro, "loaderText"));
        assertEquals(View.VISIBLE, view(isro, "loaderText").getVisibility());
        assertEquals(View.GONE, image(isro, "isro").getVisibility());
        assertTrue(view(isro, "isroPopupButton").isEnabled());
    }

    @Test
    public void jmaFramesAreNamedForUtcTimesTenMinutesApartAndPlayOldestFirst() {
        // Clearing the log keeps only the URLs this activity logs under LOOP GENERATED URL.
        ShadowLog.clear();
        // The expected names are computed both before and after creation, so a ten-minute mark
        // crossed during setup still matches one of the two lists.
        List<String> before = jmaFrames(LocalDateTime.now(ZoneOffset.UTC));
        JMAActivity jma = Robolectric.buildActivity(JMAActivity.class).setup().get();
        List<String> after = jmaFrames(LocalDateTime.now(ZoneOffset.UTC));

        List<String> built = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LOOP GENERATED URL")) {
            built.add(item.msg);
        }
        assertTrue(built.toString(), built.equals(before) || built.equals(after));

        // Widths 1 to 11 make eleven distinct bitmaps, so each frame can be checked by identity.
        Bitmap[] newestFirst = new Bitmap[11];
        for (int i = 0; i < newestFirst.length; i++) {
            newestFirst[i] = Bitmap.createBitmap(i + 1, 1, Bitmap.Config.ARGB_8888);
        }
        // StartAnimation gets the frames newest first and reverses them. Frame 0 is the last array
        // element and frame 10 the first, so playback runs from oldest to newest.
        jma.StartAnimation(image(jma, "jma"), newestFirst);
        AnimationDrawable animation = (AnimationDrawable) image(jma, "jma").getBackground();
        assertSame(newestFirst[10], ((BitmapDrawable) animation.getFrame(0)).getBitmap());
        assertSame(newestFirst[0], ((BitmapDrawable) animation.getFrame(10)).getBitmap());
    }

    @Test
    public void pickingTheModeShownDoesNotReload() throws Exception {
        // On NOAA, picking the mode already shown leaves the chooser enabled, so no download
        // started, and the panel stays open.
        NOAAActivity noaa = Robolectric.buildActivity(NOAAActivity.class).setup().get();
        TestHost.runAsyncTasks();
        openPopup(noaa, "noaa");
        view(noaa, "NOAAWeekMinTemp").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(noaa, "noaaPopupButton").isEnabled());
        assertEquals(View.VISIBLE, view(noaa, "noaaPopupPanel").getVisibility());

        // JMA closes its panel on the same pick, but it too starts no download.
        JMAActivity jma = Robolectric.buildActivity(JMAActivity.class).setup().get();
        TestHost.runAsyncTasks();
        openPopup(jma, "jma");
        view(jma, "HimaHeavyRains").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(jma, "jmaPopupButton").isEnabled());
        assertClosed(jma, "jma");
    }

    /** Newest first: the ten-minute mark before now (a full ten back on a mark, none at :00), less 20 minutes. */
    private static List<String> jmaFrames(LocalDateTime utc) {
        // At 14:37 the minute becomes (37-1)/10*10 = 30, so the newest frame is 14:10. At 14:40 it
        // is 39/10*10 = 30, a full ten back. At 14:00 it stays 0, so the newest frame is 13:40.
        int minute = utc.getMinute() == 0 ? 0 : (utc.getMinute() - 1) / 10 * 10;
        LocalDateTime newest = utc.withMinute(minute).minusMinutes(20);
        List<String> names = new ArrayList<>();
        // Eleven names step back ten minutes each: from 14:10 the last one is 12:30.
        for (int i = 0; i < 11; i++) {
            names.add("http://www.data.jma.go.jp/mscweb/data/himawari/img/se4/se4_hrp_"
                    + newest.minusMinutes(10L * i).format(DateTimeFormatter.ofPattern("HHmm")) + ".jpg");
        }
        return names;
    }

    private static <T extends Activity> ActivityController<T> openFromHome(int button, Class<T> screen) throws Exception {
        MainActivity home = TestHost.<MainActivity>launch().get();
        home.findViewById(button).performClick();
        // The click only starts an activity, and the recorded intent is what the screen is then
        // built from.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** While the download runs the loader shows and the chooser is disabled; then the image shows. */
    private static void loads(Activity screen, String prefix) {
        // This must be called right after setup, while the downloads are still held, or the
        // disabled check fails.
        View button = view(screen, prefix + "PopupButton");
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, view(screen, "progressBar").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "loaderText").getVisibility());
        assertEquals(View.GONE, image(screen, prefix).getVisibility());
        TestHost.runAsyncTasks();
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, view(screen, "progressBar").getVisibility());
        assertEquals(View.VISIBLE, image(screen, prefix).getVisibility());
    }

    /** Picks another mode in the chooser, then closes it by its button and by leaving the screen. */
    private static void pick(ActivityController<? extends Activity> controller, String prefix, String shown, String next, int label) {
        Activity screen = controller.get();
        openPopup(screen, prefix);
        ImageView shownCheck = (ImageView) view(screen, "imageView" + shown);
        ImageView nextCheck = (ImageView) view(screen, "imageView" + next);
        // Each checkbox is compared by the drawable resource it was created from.
        assertEquals(R.drawable.ic_checkbox_checked, shadowOf(shownCheck.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_checkbox_unchecked, shadowOf(nextCheck.getDrawable()).getCreatedFromResId());

        // Clicking the row swaps the checkboxes and the label at once. Idling then lets the panel
        // close, and loads confirms that a new download started.
        view(screen, next).performClick();
        assertEquals(R.drawable.ic_checkbox_unchecked, shadowOf(shownCheck.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_checkbox_checked, shadowOf(nextCheck.getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(label), text(screen, prefix + "PopupButtonText"));
        shadowOf(Looper.getMainLooper()).idle();
        assertClosed(screen, prefix);
        loads(screen, prefix);

        openPopup(screen, prefix);
        view(screen, prefix + "PopupCloseButton").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertClosed(screen, prefix);

        openPopup(screen, prefix);
        // Pausing the screen must also close a panel left open.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertClosed(screen, prefix);
    }

    private static void openPopup(Activity screen, String prefix) {
        view(screen, prefix + "PopupButton").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(screen, prefix + "PopupPanel").getVisibility());
        // Open means visible with exactly one child view in the panel.
        assertEquals(1, ((ViewGroup) view(screen, prefix + "PopupPanel")).getChildCount());
    }

    private static void assertClosed(Activity screen, String prefix) {
        assertEquals(View.GONE, view(screen, prefix + "PopupPanel").getVisibility());
        // Closed means hidden and emptied of its child.
        assertEquals(0, ((ViewGroup) view(screen, prefix + "PopupPanel")).getChildCount());
    }

    private static void assertLoopingAnimation(ImageView image, int frames) {
        AnimationDrawable animation = (AnimationDrawable) image.getBackground();
        assertEquals(frames, animation.getNumberOfFrames());
        assertFalse(animation.isOneShot());
    }

    private static View view(Activity screen, String id) {
        // Views are looked up by id name, so one helper serves every screen's prefix.
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static ImageView image(Activity screen, String prefix) {
        return (ImageView) view(screen, prefix + "ImageView");
    }

    private static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }
}
