/*
 * Tests the activity's Unity entry points and the XTAD cross-promotion under Robolectric, with a
 * local HTTP server answering every XTAD download. setUp starts the server on a free port and
 * points xtad.server at it before the activity is built, so any XTAD address reaches it whatever
 * its host; tearDown undoes both. Results from XTAD's worker thread arrive late, so tests poll
 * with await before asserting. Interstitial ads appear as plain Dialogs and are counted apart from
 * AlertDialogs by type.
 */
package arcade.Fighting.Fighters;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import arcade.Fighting.Fighters.game.XTAD;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * The activity's own store page, which the rating paths are expected to open.
     */
    static final String STORE = "market://details?id=arcade.Fighting.Fighters";
    /**
     * Default answer, with Kart before Duel; the tests check this order in the dialog.
     */
    static final String GAMES = "[{\"name\":\"Kart\",\"url\":\"market://details?id=demo.kart\"},"
            + "{\"name\":\"Duel\",\"url\":\"market://details?id=demo.duel\"}]";

    // The cross-promotion server: GAMES unless bodies names the path; asked records each request.
    final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Holds each request URI as received, such as /new. Both collections are concurrent because
     * the server thread writes to them while the tests read.
     */
    final List<String> asked = new CopyOnWriteArrayList<>();
    HttpServer server;
    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // The path picks the body, so a test can give /empty or /new its own list while other
            // paths get GAMES.
            byte[] body = bodies.getOrDefault(exchange.getRequestURI().getPath(), GAMES).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // XTAD reads this property in its constructor, so it is set before the activity is built.
        System.setProperty("xtad.server", "http://127.0.0.1:" + server.getAddress().getPort());
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so that an XTAD built later does not use this test's stopped server.
        System.clearProperty("xtad.server");
    }

    static void await(BooleanSupplier done, int tries) throws InterruptedException {
        // Returns as soon as done holds. With done always false, it simply waits tries times 20
        // ms, so 25 tries is about half a second in which nothing more may appear.
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static AlertDialog awaitDialogs(int count) throws InterruptedException {
        await(() -> ShadowDialog.getShownDialogs().size() >= count, 250);
        // Checking the exact count also fails the test when an extra dialog, such as an ad, shows
        // up.
        assertEquals(count, ShadowDialog.getShownDialogs().size());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static long ads() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof AlertDialog)).count();
    }

    static AlertDialog press(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive and negative buttons are searched. A label that matches neither leaves
        // the dialog showing, and the assertion below fails with the label as its message.
        for (int which : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (label.contentEquals(button.getText())) button.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(label, dialog.isShowing());
        return dialog;
    }

    void assertOpened(String url) {
        // Takes the next recorded start; with none it is null, and the test fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    static boolean rated() {
        return UnityPlayerActivity.mainPreferences.getBoolean(UnityPlayerActivity.KEY_IF_RATING, false);
    }

    static String toUnity() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        // The latest message sent to Unity, or null if none was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).msg;
    }

    @Test
    public void launchShowsUnityAndDestroyStopsCrossPromotion() throws Exception {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        activity.xtad.showDialog();
        // Destroying the activity right after showDialog must keep the dialog off screen, even
        // though the wait below gives the worker time to finish.
        controller.pause().stop().destroy();
        await(() -> false, 25);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startListsGamesAndOpensThePickedOne() throws Exception {
        activity.start(0);
        AlertDialog games = awaitDialogs(1);
        assertArrayEquals(new CharSequence[] {"Kart", "Duel"}, shadowOf(games).getItems());
        shadowOf(games).clickOnItem(1);
        // Item 1 is Duel, the second entry of GAMES.
        assertOpened("market://details?id=demo.duel");
    }

    @Test
    public void moreGameShowsCrossPromotion() throws Exception {
        activity.moreGame(0);
        assertEquals("More Games", shadowOf(awaitDialogs(1)).getTitle());
    }

    @Test
    public void xdsShowShowsOnFirstAndThirdCall() throws Exception {
        for (int i = 0; i < 3; i++) activity.Xds_show();
        awaitDialogs(2);
        // The further wait gives any late dialog time to appear, so exactly two means one of the
        // three calls showed nothing.
        await(() -> false, 10);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareOffersInvitation() {
        activity.share(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Fighters", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invite Friends", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=arcade.Fighting.Fighters"));
    }

    @Test
    public void adsShowEntryPointsShowAnAdEachTime() {
        activity.joypadset(0);
        activity.startgame(0);
        activity.select2(0);
        activity.restart1(0);
        activity.pause2(0);
        activity.restart2(0);
        activity.gameover2(0);
        activity.winlose(0);
        // Each of the eight calls adds one ad.
        assertEquals(8, ads());
    }

    @Test
    public void asdShowEntryPointsShowAnAdOnFirstOfThree() {
        activity.joypadset1(0);
        activity.joypadset2(0);
        activity.setoK(0);
        // These three methods share one count: three calls give one ad, and the fourth call starts
        // the next round with another ad.
        assertEquals(1, ads());
        activity.joypadset1(0);
        assertEquals(2, ads());
    }

    @Test
    public void gameoverShowsTwoAdsThenAsksForRatingUntilRated() {
        activity.pause1(0);
        activity.pass(0);
        assertEquals(2, ads());
        activity.gameover(0);
        assertEquals("Thank you!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press("Later");
        assertFalse(rated());
        // One of these three calls brings the rating dialog back for the Rate press below.
        for (int i = 0; i < 3; i++) activity.gameover(0);
        press("Rate");
        assertTrue(rated());
        assertOpened(STORE);
        assertTrue(activity.isFinishing());
        for (int i = 0; i < 3; i++) activity.gameover(0);
        // Seven gameover calls plus the two earlier ads end at seven ads and only two
        // AlertDialogs, so once the game is rated, no rating dialog appears.
        assertEquals(7, ads());
        assertEquals(2, ShadowDialog.getShownDialogs().size() - ads());
    }

    @Test
    public void ratemeOpensStoreWithoutMarkingRated() {
        activity.rateme(0);
        assertOpened(STORE);
        // Unlike Rate and Rate Now, rateme does not record the game as rated.
        assertFalse(rated());
    }

    @Test
    public void storeLinksWithoutAStoreAppDoNotCrash() throws Exception {
        // With this set, startActivity throws ActivityNotFoundException for intents that nothing
        // resolves, so each store link below must catch it.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.start(0);
        shadowOf(awaitDialogs(1)).clickOnItem(0);
        activity.rateme(0);
        for (int i = 0; i < 3; i++) activity.gameover(0);
        press("Rate");
        activity.ExitUI();
        press("Rate Now");
        // Nothing is recorded as started, and reaching this line shows that none of the links
        // threw.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitAsksAndQuitTellsUnity() {
        activity.exit(0);
        assertEquals("Quit Game Now?!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        press("Later");
        assertNull(toUnity());
        activity.exit(0);
        press("Quit");
        // The Unity message as logged: object, method and message.
        assertEquals("MainMenu.ExitWhenNoPakcname(true)", toUnity());
    }

    @Test
    public void exitUIOffersRatingOrExitThroughUnity() {
        activity.ExitUI();
        press("Maybe Later");
        assertEquals("MainMenu.ExitFromJava(true)", toUnity());
        activity.ExitUI();
        press("Rate Now");
        assertTrue(rated());
        assertOpened(STORE);
    }

    @Test
    public void testShowsToast() {
        activity.Test();
        assertEquals("-----------------", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crossPromotionDownloadsTheFullListOnlyWhenShown() throws Exception {
        // Only /new gets its own list, [Duel]; /all and /more get GAMES.
        bodies.put("/new", "[{\"name\":\"Duel\",\"url\":\"market://details?id=demo.duel\"}]");
        XTAD eager = new XTAD(activity, "http://example/new", "http://example/all");
        eager.setDownAllAtStart(true);
        eager.start();
        XTAD lazy = new XTAD(activity, "http://example/new", "http://example/more");
        lazy.setDownAllAtStart(false);
        lazy.start();
        // Waits for both /new requests and the eager /all; the lazy /more must not be asked for
        // before showDialog.
        await(() -> asked.contains("/all") && Collections.frequency(asked, "/new") == 2, 250);
        assertFalse(asked.contains("/more"));
        lazy.showDialog();
        // Duel from /new comes first, then Kart from /more; the repeated Duel appears once.
        assertArrayEquals(new CharSequence[] {"Duel", "Kart"}, shadowOf(awaitDialogs(1)).getItems());
        lazy.showDialog();
        awaitDialogs(2);
        // The second showDialog shows the dialog again but reuses the full list fetched the first
        // time.
        assertEquals(1, Collections.frequency(asked, "/more"));
    }

    @Test
    public void crossPromotionShowsNothingWithoutGames() throws Exception {
        bodies.put("/empty", "[]");
        XTAD empty = new XTAD(activity, "http://example/empty", "http://example/empty");
        empty.start();
        empty.showDialog();
        // Both lists are empty after one request each, so no dialog is posted.
        await(() -> Collections.frequency(asked, "/empty") == 2, 250);
        // With the server gone, downloads fail and give empty lists, so the second XTAD shows
        // nothing either.
        server.stop(0);
        XTAD down = new XTAD(activity, "http://example/new", "http://example/all");
        down.start();
        down.showDialog();
        await(() -> false, 25);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
