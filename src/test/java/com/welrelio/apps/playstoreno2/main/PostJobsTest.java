/*
 * Robolectric tests that drive the app's board post screens against the stub server's JSON
 * database and check what the user sees and what the server stored. Each test reaches a board
 * through BoardJobsTest's helpers (home, customerCentre, tab, rows, row, result, login, push,
 * notifications) and opens a post with open, which waits through shown until the detail screen has
 * loaded. It then acts through menu items, dialogs and buttons. Results are read from toasts via
 * told, from views, and from server rows via serverRow, which locks StubServer.db() because the
 * server reads and writes that object on its own thread. Gallery tests register Media as the
 * MediaStore provider and share its static fields, which the tests reset themselves.
 */
package com.welrelio.apps.playstoreno2.main;

import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.shownDialog;
import static com.welrelio.apps.playstoreno2.main.BoardJobsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.detail.BbsRippleWriteActivity;
import com.welrelio.apps.playstoreno2.detail.BbsWriteActivity;
import com.welrelio.apps.playstoreno2.detail.CustomGalleryActivity;
import com.welrelio.apps.playstoreno2.popup.PictureViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Issue 8: a post, its recommend/report/delete, writing with gallery pictures, modify and reply, and comments. */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest {

    /** The phone's picture store (Robolectric has none), with SQLite's getInt on text. */
    public static class Media extends ContentProvider {
        /**
         * Each file becomes one picture row, and its index k gives it the _ID k + 1. Tests clear
         * the list before filling it, because it is static and outlives a test.
         */
        static final List<File> files = new ArrayList<>();
        /**
         * Every cursor handed out, in order, so a test can check that all but the newest were
         * closed; nothing here empties it, so the tests clear it.
         */
        static final List<Cursor> given = new ArrayList<>();
        /** Holds the thumbnail lookup of image 1 (the first picture) until counted down. */
        static CountDownLatch firstThumbnail = new CountDownLatch(0);
        /**
         * Number of queries now blocked on firstThumbnail; a test waits for zero before it checks
         * what the late lookup did.
         */
        static final AtomicInteger firstThumbnailWaiting = new AtomicInteger();

        /**
         * Only query serves data; insert, update and delete change nothing and report no rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The trailing space makes the match exact for image 1: a selection for image_id=12
            // does not start with "image_id=1 " and is not held. The wait ends after 10 seconds
            // even if the latch is never counted down, and an interrupt is rethrown unchecked.
            if (selection != null && selection.startsWith(MediaStore.Images.Thumbnails.IMAGE_ID + "=1 ")) {
                firstThumbnailWaiting.incrementAndGet();
                try { firstThumbnail.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IllegalStateException(e); }
                firstThumbnailWaiting.decrementAndGet();
            }
            // The hold comes before this check, so a held thumbnail query still ends with a null
            // cursor, only later.
            if (!uri.getPath().endsWith("/images/media")) return null;     // no thumbnails
            // MatrixCursor parses text when asked for an int, so getInt on the DATA column, a path
            // such as .../pic1.jpg, would throw NumberFormatException; this override returns 0
            // instead.
            MatrixCursor c = new MatrixCursor(columns) {
                @Override public int getInt(int column) {
                    try { return super.getInt(column); } catch (NumberFormatException e) { return 0; }
                }
            };
            // Every row sits in one bucket named "Camera". With four files, the _IDs are 1 to 4
            // and DATA is each file's path. Any column not handled below gets 7.
            for (int k = 0; k < files.size(); k++) {
                Object[] row = new Object[columns.length];
                for (int j = 0; j < columns.length; j++)
                    row[j] = columns[j].equals(MediaStore.Images.Media.DATA) ? files.get(k).getPath()
                            : columns[j].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : columns[j].equals(MediaStore.Images.Media._ID) ? k + 1 : 7;
                c.addRow(row);
            }
            // Recorded before it is returned so the folder test can later see whether the screen
            // closed it.
            given.add(c);
            return c;
        }
    }

    /**
     * Clicks the list row with that title, takes the detail screen it started, and waits until
     * that screen has loaded before handing it back.
     */
    static BbsDetailActivity open(Activity list, String title) {
        row(list, title).performClick();
        BbsDetailActivity post = BoardJobsTest.open(list, BbsDetailActivity.class);
        shown(post);
        return post;
    }

    static void shown(BbsDetailActivity post) {
        // A post with comments counts as loaded once its scroll view is visible and at least one
        // comment row exists. A post without comments never gets rows, so it counts as loaded once
        // its count label reads the zero-count string.
        idleUntil(() -> post.findViewById(R.id.sv_bbs_detail).getVisibility() == View.VISIBLE && comments(post).getChildCount() > 0
                || text(post, R.id.tv_bbs_ripple_count).equals(post.getString(R.string.bbs_ripple_count, 0)), 10000);
    }

    /**
     * EditText extends TextView, so this also reads the text typed into input fields.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static LinearLayout comments(Activity post) {
        return post.findViewById(R.id.ll_ripple_list);
    }

    /**
     * Reads the comment text of the i-th row in display order; index 0 is the top row.
     */
    static String comment(Activity post, int i) {
        return ((TextView) comments(post).getChildAt(i).findViewById(R.id.tv_ripple_comment)).getText().toString();
    }

    /** Waits for the toast, then forgets it. */
    static void told(String text) {
        // idleUntil's failure is replaced by one that names the toast actually shown, which makes
        // a wrong message easy to spot.
        try {
            idleUntil(() -> text.equals(toast()), 10000);
        } catch (AssertionError e) {
            throw new AssertionError("toast: " + toast() + ", expected " + text);
        }
        // Without this reset, the next told could match this same toast again even though no new
        // toast was shown.
        ShadowToast.reset();
    }

    /** Types into the latest dialog's field and presses OK. */
    static void answer(String typed) {
        // Passing null leaves the field alone, for confirmation dialogs with no input, such as the
        // report question. Otherwise the dialog's custom view is cast to EditText, so it must be
        // the field itself.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (typed != null) ((EditText) shadowOf(d).getView()).setText(typed);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the positive button's work a moment to run before the caller looks for its toast.
        idleFor(100);
    }

    /**
     * Returns the first row of the collection whose "number" equals the given string, or null if
     * there is none. optString gives "" for a row without a number, so such rows only match "".
     * The object returned is the one held in the database, so a put on it changes the server's
     * data, as the picture viewer test does under the same lock.
     */
    static JSONObject serverRow(String collection, String number) throws Exception {
        JSONObject db = StubServer.db();
        synchronized (db) {
            for (int k = 0; k < db.getJSONArray(collection).length(); k++)
                if (db.getJSONArray(collection).getJSONObject(k).optString("number").equals(number)) return db.getJSONArray(collection).getJSONObject(k);
        }
        return null;
    }

    /**
     * Replaces the text of the EditText with that id; the caller names a field that is an
     * EditText.
     */
    static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Covers three ways into the same notice post (popup, marquee, list) and the view counter:
     * after the popup and the marquee, post 4 shows two views on the server.
     */
    @Test
    public void postOpensFromTheNoticePopupTheMarqueeAndAListWithItsPictureAndCountsTheView() throws Exception {
        MainActivity home = home();
        assertEquals("Service maintenance tonight", text(home, R.id.tv_main_notice));
        idleUntil(() -> shownDialog(R.id.iv_notice_content) != null, 10000);
        shownDialog(R.id.iv_notice_content).findViewById(R.id.iv_notice_content).performClick();
        BbsDetailActivity popup = BoardJobsTest.open(home, BbsDetailActivity.class);
        shown(popup);
        assertEquals("Service maintenance tonight", text(popup, R.id.tv_bbs_title));
        assertEquals("The service pauses 02:00-03:00.", text(popup, R.id.tv_bbs_content).trim());

        home.findViewById(R.id.tv_main_notice).performClick();
        BbsDetailActivity marquee = BoardJobsTest.open(home, BbsDetailActivity.class);
        shown(marquee);
        assertEquals("Service maintenance tonight", text(marquee, R.id.tv_bbs_title));
        assertEquals("2", serverRow("posts", "4").getString("bbsCount"));

        // A post hidden by reports does not open; clicking its row only shows the caution toast.
        CommunityCSActivity cs = customerCentre(home);
        tab(cs, 1);
        rows(cs, "Story board rules");
        row(cs, "A good manager makes a difference").performClick();   // hidden by reports
        told(cs.getString(R.string.bbs_caution));

        BbsDetailActivity post = open(cs, "Dealing with rude customers");
        assertEquals("Dealing with rude customers - a short story from the board.", text(post, R.id.tv_bbs_content).trim());
        String info = text(post, R.id.tv_bbs_info);
        // The info line begins with the writer and the server's registration date and ends with
        // the counters after this first view.
        assertTrue(info, info.startsWith("Jun | " + serverRow("posts", "24").getString("regDate")) && info.endsWith(" | Views 1 | Recommended 0"));
        assertEquals(post.getString(R.string.bbs_ripple_count, 0), text(post, R.id.tv_bbs_ripple_count));
        ViewGroup pictures = post.findViewById(R.id.ll_bbs_attach);
        assertEquals(1, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        PictureViewActivity viewer = BoardJobsTest.open(post, PictureViewActivity.class);
        // The viewer receives the post's attachment paths as a list and shows page 1 of 1.
        assertEquals(asList("data/bbs/story5_1.jpg"), viewer.getIntent().getStringArrayListExtra("image_url_item"));
        assertEquals("1/1", text(viewer, R.id.tv_page));

        // After going back, both the list row's view label and the server show one view of post
        // 24.
        result(cs, post);
        assertEquals(" | 조회수:1", ((TextView) row(cs, "Dealing with rude customers").findViewById(R.id.tv_bbs_count)).getText().toString());
        assertEquals("1", serverRow("posts", "24").getString("bbsCount"));
    }

    @Test
    public void pictureViewerSavesThePictureOnScreenAndShowsNoDialogOnceClosed() throws Exception {
        // Adds a second attachment under the database lock so the viewer has two pages. The
        // mounted storage state lets the download write to external storage.
        synchronized (StubServer.db()) { serverRow("posts", "24").put("attach2", "data/bbs/story5_2.jpg"); }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 1);
        BbsDetailActivity post = open(cs, "Dealing with rude customers");
        ((ViewGroup) post.findViewById(R.id.ll_bbs_attach)).getChildAt(0).performClick();
        PictureViewActivity viewer = BoardJobsTest.open(post, PictureViewActivity.class);
        ((ViewPager) viewer.findViewById(R.id.vp_time_line)).setCurrentItem(1);
        // Gives the pager time to settle before the page label is read.
        idleFor(500);
        assertEquals("2/2", text(viewer, R.id.tv_page));
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        viewer.findViewById(R.id.ib_download).performClick();
        // A new latest dialog, rather than the one from before, marks the end of the download.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 15000);
        String saved = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        try (InputStream in = new URL(Utils.getWebUrl("data/bbs/story5_2.jpg")).openStream()) {
            // The dialog's message holds the saved file name from "queenalba_" onward. That name
            // is joined to the app's storage path, and the file's bytes must equal the server's
            // picture byte for byte.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(Utils.getExternalStorageAppPath() + saved.substring(saved.indexOf("queenalba_"))).toPath()));
        }

        // Closed while a download runs: the download ends without a dialog on the closed screen.
        Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A second download starts and the viewer is closed at once. Two save notifications mean
        // both downloads have finished, and the latest dialog must still be the one from the first
        // save.
        viewer.findViewById(R.id.ib_download).performClick();
        viewer.findViewById(R.id.ib_close).performClick();
        idleUntil(() -> saves(viewer) == 2, 15000);
        idleFor(200);
        assertTrue(viewer.isFinishing());
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The viewer's finished downloads: their notifications, titled with the saved file's name. */
    private static long saves(Activity viewer) {
        // Counts the notifications whose title starts with "queenalba_". String.valueOf turns a
        // missing title into "null", so notifications without a title are left out.
        return shadowOf((NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("queenalba_")).count();
    }

    /**
     * As a guest, a second recommend is refused and a report asks for a login, so the server keeps
     * 7 recommends. After logging in as jun, the first report succeeds and the second is refused,
     * leaving one report.
     */
    @Test
    public void postIsRecommendedAndReportedOnlyOnce() throws Exception {
        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 1);
        BbsDetailActivity post = open(cs, "First week at a new job");
        shadowOf(post).clickMenuItem(R.id.menu_recommand);
        told(post.getString(R.string.bbs_recommand_success));
        idleUntil(() -> text(post, R.id.tv_bbs_info).endsWith("Recommended 7"), 10000);
        shadowOf(post).clickMenuItem(R.id.menu_recommand);
        told(post.getString(R.string.bbs_recommand_double_error));
        shadowOf(post).clickMenuItem(R.id.menu_declaration);
        told(post.getString(R.string.bbs_vote_login_error));
        assertEquals("7", serverRow("posts", "28").getString("recommand"));
        result(cs, post);

        cs = customerCentre(login(cs, "jun", "jun1234"));
        tab(cs, 1);
        BbsDetailActivity again = open(cs, "First week at a new job");
        // Each report passes through the confirmation dialog first: r is the toast expected for
        // the first pass, then for the second.
        for (int r : new int[]{R.string.bbs_vote_success, R.string.bbs_vote_double_error}) {
            shadowOf(again).clickMenuItem(R.id.menu_declaration);
            assertEquals(again.getString(R.string.q_bbs_vote), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            answer(null);
            told(again.getString(r));
        }
        assertEquals("1", serverRow("posts", "28").getString("reports"));
    }

    /**
     * A post that has comments is not deleted even with its right password, pass26, and the server
     * leaves it unmarked. A wrong password shows an error and the dialog again, so a second answer
     * works without reopening the menu.
     */
    @Test
    public void postIsDeletedWithItsPasswordAndLeavesTheList() throws Exception {
        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 1);
        BbsDetailActivity commented = open(cs, "My favourite cafe in Mapo");
        shadowOf(commented).clickMenuItem(R.id.menu_delete);
        answer("pass26");
        told(cs.getString(R.string.bbs_delete_ripple_error));
        result(cs, commented);

        BbsDetailActivity post = open(cs, "Best late-night food");
        shadowOf(post).clickMenuItem(R.id.menu_delete);
        assertEquals(post.getString(R.string.bbs_delete_hint), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer("pass22");
        told(post.getString(R.string.bbs_check_error));
        answer("pass23");                                    // the dialog is shown again
        told(post.getString(R.string.bbs_delete_success));
        assertTrue(post.isFinishing());
        result(cs, post);
        // The deleted post 23 is gone from the list, and the server marks it "Y".
        rows(cs, "Story board rules", "First week at a new job", "Tips for night shifts", "My favourite cafe in Mapo",
                "How I saved for a trip", "Dealing with rude customers", "Learning to mix cocktails");
        assertEquals("Y", serverRow("posts", "23").getString("deleted"));
        assertEquals("", serverRow("posts", "26").optString("deleted"));
    }

    @Test
    public void postIsWrittenWithThreePicturesFromTheGallery() throws Exception {
        // Writes four small files whose contents differ, so each upload can later be matched to
        // its picture.
        Media.files.clear();
        for (int k = 1; k <= 4; k++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + k + ".jpg");
            Files.write(f.toPath(), ("picture number " + k).getBytes());
            Media.files.add(f);
        }
        // Registers Media under the MediaStore authority, so the gallery's picture queries reach
        // it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 1);
        rows(cs, "Story board rules");
        cs.findViewById(R.id.ll_bbs_write).performClick();
        BbsWriteActivity write = BoardJobsTest.open(cs, BbsWriteActivity.class);
        // The name and password fields are shown because no one is logged in.
        assertEquals(View.VISIBLE, write.findViewById(R.id.ll_bbs_non_member).getVisibility());
        write.findViewById(R.id.ll_register_btn).performClick();
        // The title is checked before the content: an empty form names the title first, and the
        // content only once a title is set.
        told(write.getString(R.string.bbs_title_hint));
        set(write, R.id.et_bbs_title, "My first day");
        write.findViewById(R.id.ll_register_btn).performClick();
        told(write.getString(R.string.bbs_comment_hint));
        set(write, R.id.et_bbs_content, "It went well.");
        set(write, R.id.et_bbs_name, "Sora");
        set(write, R.id.et_bbs_password, "s1");

        write.findViewById(R.id.tv_bbs_photo).performClick();
        CustomGalleryActivity gallery = BoardJobsTest.open(write, CustomGalleryActivity.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.READ_EXTERNAL_STORAGE), asList(ask.requestedPermissions));
        // Robolectric shows no system permission dialog, so the test grants the permission and
        // delivers the result to the gallery itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        gallery.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        idleUntil(() -> grid.getChildCount() == 4, 10000);
        // Clicking all four cells selects only three. The fourth click shows the limit toast, and
        // the third cell shows its order, 3.
        for (int k = 0; k < 4; k++) grid.getChildAt(k).performClick();
        told(gallery.getString(R.string.maximum_image_count, 3));
        assertEquals("3", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_count)).getText().toString());
        shadowOf(gallery).clickMenuItem(R.id.menu_select);
        result(write, gallery);
        assertEquals(3, ((ViewGroup) write.findViewById(R.id.ll_bbs_photo_list)).getChildCount());
        // Three thumbnails come back to the writing screen, and the photo button reads 3 of 3.
        assertEquals(write.getString(R.string.bbs_photo_add, 3, 3), text(write, R.id.tv_bbs_photo));

        // The server refuses forbidden words in the title (602) or the content (603), and pictures too large (601).
        set(write, R.id.et_bbs_title, "My first badword day");
        write.findViewById(R.id.ll_register_btn).performClick();
        told(write.getString(R.string.bbs_forbidden_word_error, "badword"));
        set(write, R.id.et_bbs_title, "My first day");
        set(write, R.id.et_bbs_content, "See spamlink");
        write.findViewById(R.id.ll_register_btn).performClick();
        told(write.getString(R.string.bbs_forbidden_word_error, "spamlink"));
        set(write, R.id.et_bbs_content, "It went well.");
        // Each file holds "picture number k", 16 bytes, so a limit of 10 bytes refuses them.
        // 5242880 is 5 × 1048576 bytes, which lets them through.
        synchronized (StubServer.db()) { StubServer.db().put("maxAttachBytes", 10); }
        write.findViewById(R.id.ll_register_btn).performClick();
        told(write.getString(R.string.bbs_write_max_size_error));
        synchronized (StubServer.db()) { StubServer.db().put("maxAttachBytes", 5242880); }

        // The post is saved once every check has passed.
        write.findViewById(R.id.ll_register_btn).performClick();
        told(write.getString(R.string.bbs_write_success));
        result(cs, write);
        rows(cs, "Story board rules", "My first day", "First week at a new job");
        JSONObject saved = serverRow("posts", "40");
        assertEquals("My first day", saved.getString("title"));
        assertEquals("Sora", saved.getString("writer"));
        // attachk on the server holds the bytes of picture k for k = 1 to 3, and attach4 stays
        // empty, so the fourth picture was never sent.
        for (int k = 1; k <= 3; k++) {
            try (InputStream in = new URL(System.getProperty("playstoreno2.server") + "/" + saved.getString("attach" + k)).openStream()) {
                assertArrayEquals(("picture number " + k).getBytes(), in.readAllBytes());
            }
        }
        assertEquals("", saved.optString("attach4"));
    }

    @Test
    public void galleryClosesTheFolderListItReplacesAndAScrolledCellKeepsItsOwnPicture() throws Exception {
        Media.files.clear();
        Media.given.clear();
        // 150 paths give the grid enough cells to scroll; the files are never written, since only
        // their paths are served. The latch of count 1 holds the first picture's thumbnail lookup.
        for (int k = 1; k <= 150; k++) Media.files.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g" + k + ".jpg"));
        Media.firstThumbnail = new CountDownLatch(1);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        CustomGalleryActivity gallery = gallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        idleUntil(() -> grid.getChildCount() > 0, 10000);

        // Each folder chosen reads its pictures anew; the list it replaces is closed.
        GuinJobsTest.select(gallery, R.id.sp_folder, 1);
        GuinJobsTest.select(gallery, R.id.sp_folder, 0);
        // The first load plus two folder changes give at least three cursors. Every one except the
        // newest must have been closed.
        assertTrue(Media.given.size() >= 3);
        for (int k = 0; k < Media.given.size() - 1; k++) assertTrue("list " + k, Media.given.get(k).isClosed());

        // The first cell's thumbnail lookup is slow; scrolled on, that cell shows another picture, and the late lookup leaves it so.
        CustomGalleryActivity.ImageAdapter.ViewHolder cell = (CustomGalleryActivity.ImageAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(0);
        View first = cell.itemView;
        ImageView image = cell.getIvImage();     // its id is the cell's position
        // Scrolls 100 pixels at a time, up to 100 times, until the first cell's view is attached
        // again at a position after 0, which means the view has been reused for another picture.
        for (int k = 0; k < 100 && (first.getParent() == null || grid.getChildAdapterPosition(first) <= 0); k++) {
            grid.scrollBy(0, 100);
            idleFor(20);
        }
        // now is the file URL of the picture that the reused cell shows at its new position.
        String now = Utils.getFileUrl(Media.files.get(grid.getChildAdapterPosition(first)).getPath());
        idleUntil(() -> String.valueOf(ImageLoader.getInstance().getLoadingUriForView(image)).startsWith(now), 10000);
        // Releases the held lookup for image 1, then waits until no query is held, so its late
        // result has had its chance to reach the cell.
        Media.firstThumbnail.countDown();
        idleUntil(() -> Media.firstThumbnailWaiting.get() == 0, 10000);
        idleFor(300);
        // The cell must still be loading the picture for its new position, not the released
        // lookup's picture for position 0.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(image), ImageLoader.getInstance().getLoadingUriForView(image).startsWith(now));
    }

    /** A new post's picture button: the gallery, with the storage permission granted. */
    private static CustomGalleryActivity gallery() {
        // Follows the same path as the writing test down to the gallery, without its checks, and
        // grants the storage permission.
        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 1);
        rows(cs, "Story board rules");
        cs.findViewById(R.id.ll_bbs_write).performClick();
        BbsWriteActivity write = BoardJobsTest.open(cs, BbsWriteActivity.class);
        write.findViewById(R.id.tv_bbs_photo).performClick();
        CustomGalleryActivity gallery = BoardJobsTest.open(write, CustomGalleryActivity.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(gallery).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        gallery.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        return gallery;
    }

    /**
     * On the Q&A board (tab 5), modify asks for the post's password, here pass10, and opens the
     * writing screen filled with the post. The new title reaches the detail screen, the list and
     * the server.
     */
    @Test
    public void postIsModifiedAndRepliedToOnTheQnaBoard() throws Exception {
        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 5);
        BbsDetailActivity post = open(cs, "Where are my messages?");
        assertEquals(View.VISIBLE, post.findViewById(R.id.tv_bbs_reply).getVisibility());
        shadowOf(post).clickMenuItem(R.id.menu_modify);
        answer("pass10");
        BbsWriteActivity modify = BoardJobsTest.open(post, BbsWriteActivity.class);
        assertEquals("Where are my messages?", text(modify, R.id.et_bbs_title));
        assertEquals("I cannot find my sent messages.", text(modify, R.id.et_bbs_content).trim());
        set(modify, R.id.et_bbs_title, "Where are my sent messages?");
        modify.findViewById(R.id.ll_register_btn).performClick();
        told(modify.getString(R.string.bbs_write_success));
        result(post, modify);
        idleUntil(() -> text(post, R.id.tv_bbs_title).equals("Where are my sent messages?"), 10000);
        result(cs, post);
        rows(cs, "Q&A rules", "Ad pricing?", "Where are my sent messages?", "Re: Where are my messages?");
        assertEquals("Where are my sent messages?", serverRow("posts", "10").getString("title"));

        // A reply is written from the question's reply button. After it is saved, the question
        // screen finishes and the list reloads.
        BbsDetailActivity question = open(cs, "Cannot upload photos");
        question.findViewById(R.id.tv_bbs_reply).performClick();
        BbsWriteActivity reply = BoardJobsTest.open(question, BbsWriteActivity.class);
        set(reply, R.id.et_bbs_title, "Re: Same here");
        set(reply, R.id.et_bbs_content, "Mine stops too.");
        set(reply, R.id.et_bbs_name, "Sora");
        set(reply, R.id.et_bbs_password, "s1");
        reply.findViewById(R.id.ll_register_btn).performClick();
        told(reply.getString(R.string.bbs_write_success));
        result(question, reply);
        assertTrue(question.isFinishing());
        result(cs, question);
        RecyclerView rv = cs.findViewById(R.id.recycler_view_bbs);
        idleUntil(() -> rv.getAdapter().getItemCount() == 8, 10000);     // reloaded: the search bar and 7 rows
        rows(cs, "Q&A rules", "Ad pricing?", "Where are my sent messages?", "Re: Where are my messages?",
                "Cannot upload photos", "Re: Cannot upload photos", "Re: Same here");
        View mark = row(cs, "Re: Same here").findViewById(R.id.iv_replay);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The reply mark is indented by 16dp in pixels: with a density of 1.5, round(16 × 1.5)
        // gives 24. A question row shows no mark.
        assertEquals(Math.round(16 * cs.getResources().getDisplayMetrics().density), ((ViewGroup.MarginLayoutParams) mark.getLayoutParams()).leftMargin);
        assertEquals(View.GONE, row(cs, "Cannot upload photos").findViewById(R.id.iv_replay).getVisibility());
        // The new reply is saved as post 40 with the group and depth values checked below.
        JSONObject saved = serverRow("posts", "40");
        assertEquals("8", saved.getString("groups"));
        assertEquals("1", saved.getString("depth"));
    }

    @Test
    public void commentsAreWrittenEditedDeletedLikedAndRefreshedByTheirPush() throws Exception {
        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 1);
        BbsDetailActivity post = open(cs, "First week at a new job");
        // Post 28 opens with four comments in the order they are listed.
        assertEquals(post.getString(R.string.bbs_ripple_count, 4), text(post, R.id.tv_bbs_ripple_count));
        assertEquals(asList("Congratulations!", "Good luck, we are hiring too.", "Nice story", "Thanks everyone"),
                asList(comment(post, 0), comment(post, 1), comment(post, 2), comment(post, 3)));

        // The comment text is checked first, then the password; only with both filled in is a
        // comment saved, with its password kept on the server.
        View save = post.findViewById(R.id.ll_ripple_register);
        save.performClick();
        told(post.getString(R.string.bbs_comment_hint));
        set(post, R.id.et_ripple_comment, "Great story");
        save.performClick();
        told(post.getString(R.string.bbs_password_hint));
        set(post, R.id.et_ripple_password, "c1");
        save.performClick();
        idleUntil(() -> comments(post).getChildCount() == 5, 10000);
        assertEquals("Great story", comment(post, 4));
        assertEquals("c1", serverRow("comments", "9").getString("pass"));

        // Voting on the top comment twice succeeds once and is then refused, leaving one vote.
        for (int r : new int[]{R.string.bbs_ripple_vote_success, R.string.bbs_ripple_vote_double_error}) {
            comments(post).getChildAt(0).findViewById(R.id.tv_ripple_vote).performClick();
            told(post.getString(r));
        }
        assertEquals("1", serverRow("comments", "1").getString("votes"));

        // The third comment's modify button asks for that comment's password: rp1 is refused, and
        // rp3 opens the comment editor.
        comments(post).getChildAt(2).findViewById(R.id.tv_ripple_modify).performClick();
        answer("rp1");
        told(post.getString(R.string.bbs_check_error));
        comments(post).getChildAt(2).findViewById(R.id.tv_ripple_modify).performClick();
        answer("rp3");
        BbsRippleWriteActivity edit = BoardJobsTest.open(post, BbsRippleWriteActivity.class);
        assertEquals("Nice story", text(edit, R.id.et_comment));
        set(edit, R.id.et_comment, "Nice story, thanks");
        edit.findViewById(R.id.ll_register_btn).performClick();
        told(edit.getString(R.string.bbs_ripple_modify_success));
        result(post, edit);
        assertEquals("Nice story, thanks", comment(post, 2));
        assertEquals("Nice story, thanks", serverRow("comments", "3").getString("comment"));

        // The fifth comment is deleted with its own password, c1. The list drops back to four
        // rows, and the server marks the comment "Y".
        comments(post).getChildAt(4).findViewById(R.id.tv_ripple_delete).performClick();
        answer("c1");
        told(post.getString(R.string.bbs_ripple_delete_success));
        idleUntil(() -> comments(post).getChildCount() == 4, 10000);
        assertEquals("Y", serverRow("comments", "9").getString("isDelete"));

        // Someone comments while the post is open: its push refreshes the comments and raises no notification.
        SettingInfo.setPushDoNotNewMsg(post, false);
        // Adds a comment on post 28 under the database lock, stamped with the current time, as if
        // someone else had written it.
        synchronized (StubServer.db()) {
            StubServer.db().getJSONArray("comments").put(new JSONObject().put("number", "20").put("post", "28").put("writer", "jun").put("nick", "Jun")
                    .put("comment", "Welcome aboard").put("rippleRegDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("isBlind", "FALSE").put("isDelete", "N").put("isAdmin", "N").put("votes", "0"));
        }
        // A push for the open post reloads its comments and raises no notification; a push for
        // post 26 then raises one, so this setting does not hold back the first.
        push("comm_board2", "28");
        idleUntil(() -> comments(post).getChildCount() == 5, 10000);
        assertEquals("Welcome aboard", comment(post, 4));
        assertTrue(notifications().isEmpty());
        push("comm_board2", "26");                          // another post's comment is notified
        assertEquals(1, notifications().size());
    }
}
