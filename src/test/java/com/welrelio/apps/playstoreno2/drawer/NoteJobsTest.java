/*
 * Drives the note screens as a user would and checks what they show against the server's database,
 * which the tests read and change through server(...). Each scenario logs in, or stays a guest,
 * with start, opens the note list through notes, switches sub-tabs with tab and opens a row's
 * detail with open. open stores the started intent in current, so back must follow for that same
 * detail to hand its result to the list. rows reads the note rows on screen, and expectNotes waits
 * until they match, so checks hold after the asynchronous loads. One test parses a note list
 * directly, without any screen.
 */
package com.welrelio.apps.playstoreno2.drawer;

import static com.welrelio.apps.playstoreno2.TestSupport.answered;
import static com.welrelio.apps.playstoreno2.TestSupport.expectLines;
import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.texts;
import static com.welrelio.apps.playstoreno2.drawer.TalkJobsTest.confirm;
import static com.welrelio.apps.playstoreno2.drawer.TalkJobsTest.drawer;
import static com.welrelio.apps.playstoreno2.drawer.TalkJobsTest.find;
import static com.welrelio.apps.playstoreno2.drawer.TalkJobsTest.pull;
import static com.welrelio.apps.playstoreno2.drawer.TalkJobsTest.pullThenScrollDown;
import static com.welrelio.apps.playstoreno2.drawer.TalkJobsTest.server;
import static com.welrelio.apps.playstoreno2.drawer.TalkJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.JsonReader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.detail.NoteDetailActivity;
import com.welrelio.apps.playstoreno2.main.MainActivity;
import com.welrelio.apps.playstoreno2.network.data.NoteData;
import com.welrelio.apps.playstoreno2.network.data.NoteDataResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 9, notes to the administrator: right drawer → NoteActivity, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall phone: the header and every note row on one screen
public class NoteJobsTest {

    @Test
    public void memberWritesReadsDeletesAndRepliesToNotes() throws Exception {
        MainActivity home = start("mina", "mina1234");
        NoteActivity notes = notes(home);
        expectMinasNotes(notes);
        // These header values come from the seed data: 3 received, 2 unread and 2 sent. The
        // sub-title names the sent list, which is the tab shown first.
        assertEquals(Arrays.asList("Kim Mina", "3", "2", "2", notes.getString(R.string.sent_note)),
                Arrays.asList(text(notes, R.id.tv_header_name), text(notes, R.id.tv_received_count), text(notes, R.id.tv_unread_count),
                        text(notes, R.id.tv_sent_count), text(notes, R.id.tv_sub_title)));

        // Writing: the receiver is the administrator; an empty note is told and not sent.
        tab(notes, 1);
        ViewGroup form = notes.findViewById(R.id.ll_content);
        idleUntil(() -> form.getVisibility() == View.VISIBLE, 8000);
        // A member's form has two rows, receiver and message; the guest test shows a third row for
        // a contact.
        assertEquals(2, form.getChildCount());
        assertEquals(notes.getString(R.string.admin), ((EditText) form.getChildAt(0).findViewById(R.id.et_word)).getText().toString());
        // The server appends the next note at this index, and the new note is read back from it
        // below.
        int stored = server(db -> db.getJSONArray("notes").length());
        notes.findViewById(R.id.ll_register_btn).performClick();
        // This is checked with no wait: an empty message is refused on the phone and nothing is
        // sent.
        assertEquals(notes.getString(R.string.bbs_comment_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) form.getChildAt(1).findViewById(R.id.et_comment)).setText("Where is my payslip?");
        notes.findViewById(R.id.ll_register_btn).performClick();
        idleUntil(() -> notes.getString(R.string.note_write_success).equals(ShadowToast.getTextOfLatestToast()), 8000);
        JSONObject sent = server(db -> db.getJSONArray("notes").getJSONObject(stored));
        assertEquals(Arrays.asList("mina", "out", "Where is my payslip?"),
                Arrays.asList(sent.getString("owner"), sent.getString("dir"), sent.getString("message")));
        // Kept so the note can still be found on the server after it moves in the list or is
        // deleted.
        String number = sent.getString("number");

        // The sent list comes back with it; once the administrator reads it, it shows the read date.
        String sentAt = date(number, "regDate");
        // Newest first. The new note and note 5 show the unread marker, and note 4 shows its read
        // date.
        expectNotes(notes, "Where is my payslip? | 발송일시: " + sentAt + "   확인일시: 미열람",
                "Thanks for the help. | 발송일시: " + date("5", "regDate") + "   확인일시: 미열람",
                "How do I hide my résumé? | 발송일시: " + date("4", "regDate") + "   확인일시: " + date("4", "readDate"));
        // The stored read date is note 5's 16-character date plus ":30". Since a row shows only
        // the first 16 characters, the row must read date("5", "regDate").
        server(db -> find(db, "notes", "number", number).put("readDate", date("5", "regDate") + ":30"));
        // The list does not watch the server, so a pull reloads it to show the change.
        pull(notes);
        expectNotes(notes, "Where is my payslip? | 발송일시: " + sentAt + "   확인일시: " + date("5", "regDate"),
                "Thanks for the help. | 발송일시: " + date("5", "regDate") + "   확인일시: 미열람",
                "How do I hide my résumé? | 발송일시: " + date("4", "regDate") + "   확인일시: " + date("4", "readDate"));

        // Opened, then deleted.
        ActivityController<NoteDetailActivity> detail = open(notes, 0);
        NoteDetailActivity note = detail.get();
        assertEquals(Arrays.asList("From", "Kim Mina(Mina)", "To", "Administrator", "Sent at", sent.getString("regDate"), "Where is my payslip?"),
                texts(note.findViewById(R.id.ll_content)));
        note.findViewById(R.id.ll_fab_main).performClick();
        assertEquals(View.VISIBLE, note.findViewById(R.id.ll_fab_delete).getVisibility());
        // A sent note offers delete but not reply.
        assertEquals(View.GONE, note.findViewById(R.id.ll_fab_reply).getVisibility());
        note.findViewById(R.id.ll_fab_delete).performClick();
        confirm(note.getString(R.string.q_delete));
        idleUntil(note::isFinishing, 8000);
        assertEquals(note.getString(R.string.note_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Y", server(db -> find(db, "notes", "number", number).getString("deleted")));
        // Handing the detail's result back makes the list reload without the deleted note.
        back(notes, detail);
        expectMinasNotes(notes);
        // The sent count only updates once the reload's counts arrive, so the test waits for it.
        idleUntil(() -> "2".equals(text(notes, R.id.tv_sent_count)), 8000);

        // A received note: opening it marks it read; reply opens the write tab.
        tab(notes, 2);
        // The received notes are numbers 3, 2 and 1 on the server, listed newest first.
        expectNotes(notes, "Please confirm your phone number. | Administrator   " + date("3", "regDate"),
                "Your résumé was viewed 10 times this week. | Administrator   " + date("2", "regDate"),
                "Welcome! Your account is ready. | Administrator   " + date("1", "regDate"));
        ActivityController<NoteDetailActivity> received = open(notes, 0);
        NoteDetailActivity in = received.get();
        assertEquals(Arrays.asList("From", "Administrator", "To", "Kim Mina(Mina)"), texts(in.findViewById(R.id.ll_content)).subList(0, 4));
        // Opening a received note sets its read date on the server, and the wait covers that
        // request's round trip.
        idleUntil(() -> !server(db -> find(db, "notes", "number", "3").getString("readDate")).isEmpty(), 8000);
        in.findViewById(R.id.ll_fab_main).performClick();
        in.findViewById(R.id.ll_fab_reply).performClick();
        // Reply closes the detail at once; its result then makes the list select the write tab at
        // position 1.
        assertTrue(in.isFinishing());
        back(notes, received);
        assertEquals(1, ((TabLayout) notes.findViewById(R.id.tl_note_sub_tabs)).getSelectedTabPosition());
        idleUntil(() -> notes.findViewById(R.id.ll_register_btn) != null && notes.findViewById(R.id.ll_register_btn).getVisibility() == View.VISIBLE, 8000);
    }

    @Test
    public void aNullInANoteLeavesTheNotesAndCountsAfterItInPlace() throws Exception {
        // The two notes give their fields in different orders, and the first has a null readDate.
        // The counts after the list prove parsing carries on past the null.
        NoteDataResult list = (NoteDataResult) new NoteDataResult().parse(new JsonReader(new StringReader(
                "{\"resultCode\":0,\"list\":[{\"number\":\"2\",\"readDate\":null,\"message\":\"Unread\"},"
                        + "{\"number\":\"1\",\"message\":\"Read\",\"readDate\":\"2024-01-02\"}],\"unreadCount\":1,\"sentCount\":2}")));
        List<String> got = new ArrayList<>();
        for (NoteData n : list.getNoteDatas()) got.add(n.getNumber() + " " + n.getMessage() + " " + n.getReadDate());
        // The null in the first note does not shift the second note's fields: it keeps its own
        // message and date.
        assertEquals(Arrays.asList("2 Unread null", "1 Read 2024-01-02"), got);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(list.getUnreadCount(), list.getSentCount()));
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp") // a small phone: the first page of notes fills the screen
    public void aPullWhileTheNextPageIsAskedForShowsEachSentNoteOnce() throws Exception {
        // Adds notes 6 to 23, eighteen sent notes by the member stamped 10:06 to 10:23, on top of
        // the member's two seeded sent notes.
        server(db -> {
            for (int n = 6; n <= 23; n++)
                db.getJSONArray("notes").put(new JSONObject().put("number", String.valueOf(n)).put("owner", "mina").put("dir", "out")
                        .put("message", "Question " + n).put("senderName", "Kim Mina").put("regDate", String.format("2026-01-01 10:%02d:00", n)).put("readDate", ""));
            return null;
        });
        MainActivity home = start("mina", "mina1234");
        NoteActivity notes = notes(home);
        RecyclerView rv = notes.findViewById(R.id.recycler_view_bbs);
        pullThenScrollDown(notes, rv, 11);
        // Twenty sent notes plus the header make 21 items; a page added twice would raise the
        // count.
        assertEquals(21, rv.getAdapter().getItemCount()); // the header, the fresh first page and the next one
        rv.scrollToPosition(20);
        idleFor(100);
        // Position 20, the last item, holds note 4, the member's oldest sent note.
        assertEquals("How do I hide my résumé?", TalkJobsTest.text(rv.getLayoutManager().findViewByPosition(20), R.id.tv_content));
    }

    @Test
    public void requestsThatFailAfterTheUserLeftATabAreNotReported() throws Exception {
        MainActivity home = start("mina", "mina1234");
        NoteActivity notes = notes(home);
        expectMinasNotes(notes);
        ActivityController<NoteDetailActivity> detail = open(notes, 0);
        detail.get().findViewById(R.id.ll_fab_main).performClick();
        detail.get().findViewById(R.id.ll_fab_delete).performClick();
        confirm(detail.get().getString(R.string.q_delete));
        idleUntil(detail.get()::isFinishing, 8000);

        // The note list's counts, a pull and the write tab's counts are asked for; the user moves on to the
        // received tab before the server, now out of service, fails them (it answers once these steps are done).
        int toastsBefore = ShadowToast.shownToastCount();
        // The outage flag and every step run inside server(...), so none of the failing answers
        // arrives before the user is on the received tab.
        server(db -> {
            db.put("down:member_msg", true);
            back(notes, detail);
            pull(notes);
            tab(notes, 1);
            tab(notes, 2);
            return null;
        });
        // answered() is true only once every queued request has finished, failed ones included.
        idleUntil(() -> answered(), 8000);
        idleFor(300);
        assertEquals(notes.getString(R.string.process_error), ShadowToast.getTextOfLatestToast()); // the received tab's own
        // Exactly one new toast appears: the failures of the list, pull and write-tab loads are
        // dropped because their tab was left.
        assertEquals(1, ShadowToast.shownToastCount() - toastsBefore);
    }

    @Test
    public void guestNoteNeedsAContactWhichIsAddedOnceEvenAfterAFailedSend() throws Exception {
        MainActivity home = start(null, null);
        NoteActivity notes = notes(home);
        // A guest has sent nothing, so only the empty text shows.
        expectNotes(notes, notes.getString(R.string.msg_sent_no_item));

        tab(notes, 1);
        ViewGroup form = notes.findViewById(R.id.ll_content);
        // A guest's form adds a third row for a contact number.
        assertEquals(3, form.getChildCount());
        assertEquals(notes.getString(R.string.contact), TalkJobsTest.text(form.getChildAt(2), R.id.tv_title));
        ((EditText) form.getChildAt(1).findViewById(R.id.et_comment)).setText("Call me back please.");
        ((EditText) form.getChildAt(2).findViewById(R.id.et_word)).setText("");
        int stored = server(db -> db.getJSONArray("notes").length());
        notes.findViewById(R.id.ll_register_btn).performClick();
        // With the contact empty, the send is refused on the phone and nothing reaches the server.
        assertEquals(notes.getString(R.string.bbs_contact_hint), ShadowToast.getTextOfLatestToast());

        // The first try meets a server outage; the second goes through.
        ((EditText) form.getChildAt(2).findViewById(R.id.et_word)).setText("01099990000");
        server(db -> db.put("down:member_msg", true));
        notes.findViewById(R.id.ll_register_btn).performClick();
        idleUntil(() -> notes.getString(R.string.process_error).equals(ShadowToast.getTextOfLatestToast()), 8000);
        server(db -> db.remove("down:member_msg"));
        notes.findViewById(R.id.ll_register_btn).performClick();
        idleUntil(() -> notes.getString(R.string.note_write_success).equals(ShadowToast.getTextOfLatestToast()), 8000);
        JSONArray all = server(db -> db.getJSONArray("notes"));
        // One note is stored for two tries, because the failed send stored nothing.
        assertEquals(stored + 1, all.length());
        // The contact line is added once after a newline, even though the same form was sent
        // twice.
        assertEquals("Call me back please.\n연락처:01099990000", all.getJSONObject(stored).getString("message"));
        // A guest's note is still stored with an owner id.
        assertFalse(all.getJSONObject(stored).getString("owner").isEmpty());
        expectNotes(notes, "Call me back please.\n연락처:01099990000 | 발송일시: " + date(all.getJSONObject(stored).getString("number"), "regDate") + "   확인일시: 미열람");
    }

    /** Mina's sent list: the note still unread and the one read. */
    static void expectMinasNotes(Activity notes) {
        expectNotes(notes, "Thanks for the help. | 발송일시: " + date("5", "regDate") + "   확인일시: 미열람",
                "How do I hide my résumé? | 발송일시: " + date("4", "regDate") + "   확인일시: " + date("4", "readDate"));
    }

    static NoteActivity notes(MainActivity home) {
        // Taps the drawer's note item; follow then builds the screen that this tap starts.
        drawer(home).getMenu().performIdentifierAction(R.id.nav_admin_msg, 0);
        return follow(home, NoteActivity.class);
    }

    static void tab(Activity a, int index) {
        ((TabLayout) a.findViewById(R.id.tl_note_sub_tabs)).getTabAt(index).select();
        // Gives the newly selected tab's loads time to run before the caller checks the screen.
        idleFor(300);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first 16 characters of a note's date on the server. */
    static String date(String number, String key) {
        // A stored "2026-01-01 10:06:00" becomes "2026-01-01 10:06", the minute-precision form the
        // rows show.
        return server(db -> find(db, "notes", "number", number).getString(key)).substring(0, 16);
    }

    /** The note rows (without the sent list's header) as "message | date line"; the empty text when there is none. */
    static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        TextView none = a.findViewById(R.id.tv_no_item);
        // The empty view is checked first, so a stale list behind it is never read.
        if (none.getVisibility() == View.VISIBLE) {
            out.add(none.getText().toString());
            return out;
        }
        RecyclerView rv = a.findViewById(R.id.recycler_view_bbs);
        // Only attached children are read, which are the rows laid out on screen. A row counts if
        // it has tv_date, which leaves out the header.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (r.findViewById(R.id.tv_date) != null) out.add(TalkJobsTest.text(r, R.id.tv_content) + " | " + TalkJobsTest.text(r, R.id.tv_date));
        }
        return out;
    }

    static void expectNotes(Activity a, String... expected) {
        expectLines(() -> rows(a), expected);
    }

    /** Taps note row {@code index} (the sent list's header not counted): NoteDetailActivity for result 1001. */
    static ActivityController<NoteDetailActivity> open(Activity notes, int index) {
        TalkJobsTest.drain();
        RecyclerView rv = notes.findViewById(R.id.recycler_view_bbs);
        List<View> rows = new ArrayList<>();
        // Rows are counted the same way as in rows, so index 0 is the top note below the header.
        for (int i = 0; i < rv.getChildCount(); i++) if (rv.getChildAt(i).findViewById(R.id.tv_date) != null) rows.add(rv.getChildAt(i));
        rows.get(index).performClick();
        // Robolectric records the start instead of running it, so the detail is built here from
        // the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        // Kept for back, which needs the intent this detail was started with.
        current = started;
        return Robolectric.buildActivity(NoteDetailActivity.class, started.intent).setup();
    }

    /**
     * open sets this and back reads it, so back always answers the most recently opened detail.
     */
    private static ShadowActivity.IntentForResult current;

    /** The detail closed: its result goes to the list that opened it. */
    static void back(Activity notes, ActivityController<NoteDetailActivity> detail) {
        NoteDetailActivity d = detail.get();
        // The detail is fully torn down before the list hears its result.
        detail.pause().stop().destroy();
        // Delivers the detail's result code and data to the list against the intent it was started
        // with, request 1001.
        shadowOf(notes).receiveResult(current.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        idleFor(300);
    }
}
