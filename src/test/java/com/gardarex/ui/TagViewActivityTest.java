/*
 * Robolectric tests that drive TagViewActivity through showing a tag's first page, paging on
 * scroll, the offline and tagless cases, back, share, download, cancel, and playback in
 * VideoDetailActivity. The assertions fix the titles and counts that the reply source must give
 * for the tags funny, travel, nosuchtag and archive. Most tests open the screen through open,
 * which waits for loading to end, and then act on rows found by adapter position. Storage is
 * granted through the shadow application before any step that writes files. waitFor idles the main
 * looper, where the API client posts its callbacks, so those callbacks get to run.
 */
package com.gardarex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.gardarex.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagViewActivityTest {
    /**
     * These are the same two permissions that writePermission checks, so granting them makes that
     * check pass.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Idles the main looper until done holds, for five seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms sleep give the five-second limit; idling after each sleep runs
        // whatever background work has posted to the main looper in the meantime.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold when the limit runs out.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the tag list for tag and waits for its first page. */
    public static TagViewActivity open(String tag) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagViewActivity.class);
        // setup drives the activity through create, start and resume before it is returned.
        TagViewActivity activity = Robolectric.buildActivity(TagViewActivity.class, intent.putExtra("tagname", tag)).setup().get();
        // A hidden progress bar counts as the end of loading, whether the request succeeded or
        // failed.
        waitFor(() -> activity.progressbar.getVisibility() == View.GONE);
        return activity;
    }

    private static View row(TagViewActivity activity, int position) {
        // Works only for rows that are currently laid out; for any other position the holder
        // lookup gives null.
        return activity.recyclerview.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(TagViewActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv_title)).getText().toString();
    }

    private static File video(String folder, String url) {
        // For example, folder GardaRex and url city_night give GardaRex/_video_city_night.mp4
        // under external storage.
        return new File(Environment.getExternalStorageDirectory(), folder + "/_video_" + url + ".mp4");
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void showsTheTagsFirstPage() throws Exception {
        TagViewActivity activity = open("funny");
        assertEquals("#funny", activity.tvHeader.getText().toString());
        // The first page for funny holds ten entries, and the first is titled cat_jump.
        assertEquals(10, activity.recyclerview.getAdapter().getItemCount());
        assertEquals("cat_jump", title(activity, 0));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        TagViewActivity activity = open("funny");
        // Scrolling far past the end fetches the next page, which grows the list from 10 rows to
        // 12.
        activity.recyclerview.scrollBy(0, 10000);
        waitFor(() -> activity.recyclerview.getAdapter().getItemCount() == 12);
        // A second scroll to the end must append nothing: once loading ends, the count is still
        // 12.
        activity.recyclerview.scrollBy(0, 10000);
        waitFor(() -> activity.progressbar.getVisibility() == View.GONE);
        assertEquals(12, activity.recyclerview.getAdapter().getItemCount());
        assertEquals("horse_spin", title(activity, 11));
    }

    @Test
    public void withoutNetworkAsksToCheckItAndFetchesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network, the activity's connectivity check sees it as offline before any
        // request is made.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TagViewActivity activity = Robolectric.buildActivity(TagViewActivity.class,
                new Intent(context, TagViewActivity.class).putExtra("tagname", "funny")).setup().get();
        // The offline message is expected in an AlertDialog, as showInternetDialog builds it.
        assertEquals(context.getString(R.string.plz_chk_internet),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, activity.recyclerview.getAdapter().getItemCount());
    }

    @Test
    public void withoutATagTheListStaysEmpty() throws Exception {
        TagViewActivity activity = Robolectric.buildActivity(TagViewActivity.class).setup().get();
        // A single idle replaces waitFor because no request is expected, yet the progress bar must
        // already be hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.progressbar.getVisibility());
        assertEquals(0, activity.recyclerview.getAdapter().getItemCount());
    }

    @Test
    public void aTagTheServerRefusesStillEndsLoading() throws Exception {
        // open still returns here because the progress bar is hidden after the request is refused.
        TagViewActivity activity = open("nosuchtag");
        assertEquals(0, activity.recyclerview.getAdapter().getItemCount());
    }

    @Test
    public void backFinishes() throws Exception {
        TagViewActivity activity = open("travel");
        activity.llBack.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAsksForStorageThenSharesTheFetchedVideo() throws Exception {
        TagViewActivity activity = open("travel");
        // Storage is not granted yet, so this tap only requests permission with REQUEST_WRITE and
        // nothing is saved.
        row(activity, 0).findViewById(R.id.btn_share).performClick();
        assertEquals(TagViewActivity.REQUEST_WRITE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any activity already started, so the later wait sees only the share chooser.
        shadowOf(activity).getNextStartedActivity();
        File file = video("GardaRex/.GardaRex_share", "beach_sunset");
        assertFalse(file.exists());

        grantStorage();
        // Replays the permission answer by hand; each 0 equals PERMISSION_GRANTED, one for each
        // entry in STORAGE.
        activity.onRequestPermissionsResult(TagViewActivity.REQUEST_WRITE, STORAGE, new int[]{0, 0});
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The shared copy must hold exactly the bytes served for beach_sunset.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/videopose/beach_sunset.mp4")), Files.readAllBytes(file.toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is passed as a FileProvider content URI, not as a file path.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("/GardaRex/.GardaRex_share/_video_beach_sunset.mp4"));
    }

    @Test
    public void downloadSavesTheVideoAndSaysSo() throws Exception {
        // Granting storage before opening the screen lets the download start at once, with no
        // permission prompt.
        grantStorage();
        TagViewActivity activity = open("travel");
        row(activity, 1).findViewById(R.id.btn_download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/videopose/city_night.mp4")),
                Files.readAllBytes(video("GardaRex", "city_night").toPath()));
    }

    @Test
    public void downloadAfterShareCopiesTheSharedFile() throws Exception {
        grantStorage();
        File shared = video("GardaRex/.GardaRex_share", "city_night");
        shared.getParentFile().mkdirs();
        // A file already in the share folder becomes the source, so the saved download holds these
        // three bytes instead of the served ones.
        Files.write(shared.toPath(), new byte[]{1, 2, 3});
        TagViewActivity activity = open("travel");
        row(activity, 1).findViewById(R.id.btn_download).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(video("GardaRex", "city_night").toPath()));
    }

    @Test
    public void aFailedDownloadIsNotReportedAsDone() throws Exception {
        grantStorage();
        // The archive tag's first entry fails to download; the progress dialog still closes, but
        // no completion toast may appear.
        TagViewActivity activity = open("archive");
        row(activity, 0).findViewById(R.id.btn_download).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        waitFor(() -> !hud.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheDownloadStopsIt() throws Exception {
        grantStorage();
        TagViewActivity activity = open("travel");
        row(activity, 1).findViewById(R.id.btn_download).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        // Cancels at once; the half-second pause and the idle give any late completion a chance to
        // post a toast, which must not appear.
        hud.findViewById(R.id.btn_cancel).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hud.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowPlaysItsVideo() throws Exception {
        TagViewActivity activity = open("travel");
        row(activity, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The path extra is the fixed host prefix plus the row's url and .mp4, as HomeVideoAdapter
        // builds it.
        assertEquals("https://videos.example/videopose/mountain_trail.mp4", intent.getStringExtra("path"));

        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        JzvdStd player = detail.jzvdStd;
        assertEquals(intent.getStringExtra("path"), player.jzDataSource.getCurrentUrl().toString());
        // setup alone leaves the player preparing the passed URL.
        assertEquals(Jzvd.STATE_PREPARING, player.state);
        // The detail screen hides the player's battery and time strip and its fullscreen and back
        // buttons.
        assertEquals(View.GONE, player.batteryTimeLayout.getVisibility());
        assertEquals(View.GONE, player.fullscreenButton.getVisibility());
        assertEquals(View.GONE, player.backButton.getVisibility());
        detail.onPause();
        // Pausing the detail screen releases the player, which clears the library's current player
        // reference.
        assertNull(Jzvd.CURRENT_JZVD);
    }
}
