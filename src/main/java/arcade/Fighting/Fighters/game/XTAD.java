/*
 * Fetches a new and a full list of games to promote on one background thread, then shows them
 * merged in a picker dialog on the UI thread. start() queues the download of the new list, and of
 * the full list if set to. showDialog() queues behind it, fetches the full list if it is still
 * missing, merges the two and posts the dialog. Every task runs in order on one single-thread
 * executor, so showDialog sees what start() fetched without locks. After stop(), no dialog is
 * shown.
 */
package arcade.Fighting.Fighters.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's cross-promotion. The server at each address answers with the games to promote, as a
 * JSON array of {"name": ..., "url": ...}, url being the game's store page; showDialog lists them.
 * The system property xtad.server (such as http://127.0.0.1:8765), when set, takes the place of
 * scheme, host and port in both addresses.
 */
public class XTAD {

    private final Activity activity;
    private final String newUrl;
    private final String allUrl;
    // One background thread downloads in the order asked; the lists are touched only there.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Starts empty, so showDialog works even without start(); a download replaces the map rather
     * than filling it.
     */
    private Map<String, String> newGames = new LinkedHashMap<>();
    /**
     * Null until fetched. A failed download gives an empty map, not null, so it is not tried
     * again.
     */
    private Map<String, String> allGames;
    private boolean downAllAtStart;
    private volatile boolean stopped;

    public XTAD(Activity activity, String newUrl, String allUrl) {
        this.activity = activity;
        this.newUrl = onServer(newUrl);
        this.allUrl = onServer(allUrl);
    }

    private static String onServer(String url) {
        String server = System.getProperty("xtad.server");
        return server == null ? url : server + url.replaceFirst("^\\w+://[^/]*", "");
    }

    /** With false, the full list is downloaded on the first showDialog() instead of at start(). */
    public void setDownAllAtStart(boolean downAllAtStart) {
        this.downAllAtStart = downAllAtStart;
    }

    public void start() {
        worker.execute(() -> {
            newGames = download(newUrl);
            if (downAllAtStart) allGames = download(allUrl);
        });
    }

    /** Lists the games downloaded, new ones first and each once; shows nothing where there are none. */
    public void showDialog() {
        // Without this check, execute() after stop() would throw RejectedExecutionException, since
        // the executor is shut down.
        if (stopped) return;
        worker.execute(() -> {
            if (allGames == null) allGames = download(allUrl);
            Map<String, String> games = new LinkedHashMap<>(newGames);
            // A new list [Duel] with a full list [Kart, Duel] gives Duel, Kart: a repeated name
            // keeps the new list's place and url.
            for (Map.Entry<String, String> game : allGames.entrySet()) games.putIfAbsent(game.getKey(), game.getValue());
            if (!games.isEmpty()) activity.runOnUiThread(() -> {
                if (!stopped) show(games);
            });
        });
    }

    public void stop() {
        stopped = true;
        worker.shutdownNow();
    }

    private void show(Map<String, String> games) {
        // Keys and values of the LinkedHashMap come out in the same order, so urls[which] belongs
        // to the tapped name.
        String[] urls = games.values().toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setTitle("More Games")
                .setItems(games.keySet().toArray(new String[0]),
                        (dialog, which) -> {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[which])));
                            } catch (ActivityNotFoundException e) {
                                Log.w("XTAD", "nothing opens " + urls[which], e);
                            }
                        })
                .setNegativeButton("Close", null)
                .show();
    }

    private static Map<String, String> download(String url) {
        Map<String, String> games = new LinkedHashMap<>();
        try (InputStream in = new URL(url).openStream()) {
            // The \\A delimiter makes next() read the whole body as one token. An empty body
            // throws there, and games parsed before any failure are kept.
            JSONArray list = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < list.length(); i++) {
                JSONObject game = list.getJSONObject(i);
                games.put(game.getString("name"), game.getString("url"));
            }
        } catch (Exception e) {
            Log.w("XTAD", "no games from " + url, e);
        }
        return games;
    }
}
