// Stand-in for the audio SDK's content API (com.ximalaya opensdk, not served). Its "server" is the
// catalog folder named by the system property xmly.data: tags.json, albums.json, tracks.json (README).
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each call is computed from its parameter map on a background thread and answered on the main
 * thread. Lists come 20 a page ("page" counts from 1); unknown ids and unreadable files answer
 * onError.
 */
public class CommonRequest {
    /**
     * Pages are always 20 rows; the open API's count parameter, which sets the page size, is not
     * read here.
     */
    private static final int PAGE_SIZE = 20;
    private static final int ERROR_NOT_FOUND = 404;
    private static final int ERROR_SERVER = 500;

    private static final Gson sGson = new Gson();
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "xmly-request");
        thread.setDaemon(true);
        return thread;
    });

    /** category_id, type */
    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
        request(callBack, () -> {
            List<Tag> tags = new ArrayList<>();
            for (JsonObject row : read("tags.json")) {
                if (matches(params, "category_id", row, "categoryId") && matches(params, "type", row, "type")) {
                    tags.add(sGson.fromJson(row, Tag.class));
                }
            }
            TagList tagList = new TagList();
            tagList.setTagList(tags);
            return tagList;
        });
    }

    /** category_id, tag_name (optional), calc_dimension (2 = newest first, else most played), page */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        request(callBack, () -> {
            String tagName = params.get("tag_name");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : albums()) {
                if (matches(params, "category_id", row, "categoryId")
                        && (tagName == null || row.getAsJsonArray("tags").contains(new JsonPrimitive(tagName)))) {
                    rows.add(row);
                }
            }
            // Any calc_dimension but 2 sorts by play count, including 1, which the open API ranks
            // as hottest.
            String order = "2".equals(params.get("calc_dimension")) ? "updatedAt" : "playCount";
            rows.sort(Comparator.comparingLong((JsonObject row) -> row.get(order).getAsLong()).reversed());
            AlbumList albumList = new AlbumList();
            albumList.setAlbums(page(rows, params, Album.class));
            albumList.setTotalPage(totalPage(rows));
            return albumList;
        });
    }

    /** q (matched in the titles), page */
    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        request(callBack, () -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : albums()) {
                if (contains(row, "albumTitle", params.get("q"))) {
                    rows.add(row);
                }
            }
            SearchAlbumList albumList = new SearchAlbumList();
            albumList.setAlbums(page(rows, params, Album.class));
            albumList.setTotalPage(totalPage(rows));
            return albumList;
        });
    }

    /** ids: album ids, comma separated */
    public static void getBatch(Map<String, String> params, IDataCallBack<BatchAlbumList> callBack) {
        request(callBack, () -> {
            BatchAlbumList albumList = new BatchAlbumList();
            albumList.setAlbums(byIds(albums(), "id", params.get("ids"), Album.class));
            return albumList;
        });
    }

    /** album_id, page; the album's tracks in their order */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        request(callBack, () -> {
            String albumId = params.get("album_id");
            // An unknown album is an error, not an empty list.
            byIds(read("albums.json"), "id", albumId, Album.class);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : tracks()) {
                if (albumId.equals(row.get("albumId").getAsString())) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject row) -> row.get("orderNum").getAsInt()));
            return fill(new TrackList(), rows, params);
        });
    }

    /** category_id, q (matched in the titles), page */
    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        request(callBack, () -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : tracks()) {
                if (matches(params, "category_id", row, "categoryId") && contains(row, "trackTitle", params.get("q"))) {
                    rows.add(row);
                }
            }
            return fill(new SearchTrackList(), rows, params);
        });
    }

    /** ids: track ids, comma separated (a trailing comma is allowed) */
    public static void getBatchTracks(Map<String, String> params, IDataCallBack<BatchTrackList> callBack) {
        request(callBack, () -> {
            BatchTrackList trackList = new BatchTrackList();
            trackList.setTracks(byIds(tracks(), "dataId", params.get("ids"), Track.class));
            return trackList;
        });
    }

    private static final class ErrorResponse extends Exception {
        ErrorResponse(String message) {
            super(message);
        }
    }

    private static <T> void request(IDataCallBack<T> callBack, Callable<T> call) {
        Handler handler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            try {
                T result = call.call();
                handler.post(() -> callBack.onSuccess(result));
            } catch (ErrorResponse e) {
                handler.post(() -> callBack.onError(ERROR_NOT_FOUND, e.getMessage()));
            } catch (Exception e) {
                handler.post(() -> callBack.onError(ERROR_SERVER, String.valueOf(e)));
            }
        });
    }

    private static File dataFolder() {
        return new File(System.getProperty("xmly.data", "stubs/data/xmly"));
    }

    private static List<JsonObject> read(String name) throws Exception {
        List<JsonObject> rows = new ArrayList<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataFolder(), name)), StandardCharsets.UTF_8)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                rows.add(element.getAsJsonObject());
            }
        }
        return rows;
    }

    /** Album rows, each with includeTrackCount counted from tracks.json. */
    private static List<JsonObject> albums() throws Exception {
        Map<String, Integer> counts = new HashMap<>();
        for (JsonObject track : read("tracks.json")) {
            counts.merge(track.get("albumId").getAsString(), 1, Integer::sum);
        }
        List<JsonObject> albums = read("albums.json");
        for (JsonObject album : albums) {
            album.addProperty("includeTrackCount", counts.getOrDefault(album.get("id").getAsString(), 0));
        }
        return albums;
    }

    /**
     * Track rows, each with its album (id, title, cover) and the album's categoryId; relative play
     * and download URLs become file: URLs in the data folder.
     */
    private static List<JsonObject> tracks() throws Exception {
        Map<String, JsonObject> albums = new HashMap<>();
        for (JsonObject album : read("albums.json")) {
            albums.put(album.get("id").getAsString(), album);
        }
        List<JsonObject> tracks = read("tracks.json");
        for (JsonObject track : tracks) {
            JsonObject album = albums.get(track.get("albumId").getAsString());
            if (album == null) {
                throw new ErrorResponse("no album " + track.get("albumId") + " for track " + track.get("dataId"));
            }
            JsonObject subordinated = new JsonObject();
            subordinated.add("albumId", album.get("id"));
            subordinated.add("albumTitle", album.get("albumTitle"));
            subordinated.add("coverUrlLarge", album.get("coverUrlLarge"));
            track.add("album", subordinated);
            track.add("categoryId", album.get("categoryId"));
            for (String key : new String[]{"playUrl", "downloadUrl"}) {
                JsonElement url = track.get(key);
                if (url != null && !url.getAsString().contains(":")) {
                    track.addProperty(key, new File(dataFolder(), url.getAsString()).toURI().toString());
                }
            }
        }
        return tracks;
    }

    /** A parameter that is not given does not filter. */
    private static boolean matches(Map<String, String> params, String key, JsonObject row, String field) {
        String value = params.get(key);
        return value == null || (row.has(field) && value.equals(row.get(field).getAsString()));
    }

    private static boolean contains(JsonObject row, String field, String q) {
        Locale locale = Locale.ROOT;
        return q != null && row.get(field).getAsString().toLowerCase(locale).contains(q.toLowerCase(locale));
    }

    private static int totalPage(List<JsonObject> rows) {
        return (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static <T> List<T> page(List<JsonObject> rows, Map<String, String> params, Class<T> type) {
        String page = params.get("page");
        int from = (page == null ? 0 : Integer.parseInt(page) - 1) * PAGE_SIZE;
        List<T> result = new ArrayList<>();
        for (int i = Math.max(from, 0); i < rows.size() && i < from + PAGE_SIZE; i++) {
            result.add(sGson.fromJson(rows.get(i), type));
        }
        return result;
    }

    private static <L extends CommonTrackList<Track>> L fill(L trackList, List<JsonObject> rows, Map<String, String> params) {
        trackList.setTracks(page(rows, params, Track.class));
        trackList.setTotalPage(totalPage(rows));
        return trackList;
    }

    /** The rows of the given ids, in the order asked; no row found is an error. */
    private static <T> List<T> byIds(List<JsonObject> rows, String field, String ids, Class<T> type) throws ErrorResponse {
        List<T> result = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonObject row : rows) {
                if (!id.trim().isEmpty() && id.trim().equals(row.get(field).getAsString())) {
                    result.add(sGson.fromJson(row, type));
                }
            }
        }
        if (result.isEmpty()) {
            throw new ErrorResponse("not found: " + ids);
        }
        return result;
    }
}
