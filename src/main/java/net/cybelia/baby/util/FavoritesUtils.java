package net.cybelia.baby.util;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

import net.cybelia.baby.litepal.Favorites;

import org.litepal.LitePal;

public class FavoritesUtils {
    /**
     * 收藏一个声音
     *
     * @param track 喜马拉雅声音
     * @return true 收藏成功
     */
    public static boolean addFavorites(Track track) {
        if (null != track) {
            // Saves without looking for an existing row; callers use isExist to avoid a second
            // one.
            return new Favorites(track).save();
        }
        return false;
    }

    /**
     * 是否已收藏
     *
     * @param trackId 声音id
     * @return true 已收藏
     */
    public static boolean isExist(long trackId) {
        return LitePal.isExist(Favorites.class, "trackId = ?", String.valueOf(trackId));
    }

    /**
     * 获取所有收藏, 最新收藏的在前
     *
     * @return 收藏的声音
     */
    public static List<Favorites> getAllFavorites() {
        return LitePal.order(Favorites.DEFAULT_SORT_ORDER).find(Favorites.class);
    }

    /**
     * 取消收藏
     *
     * @param trackId 声音id, -1 取消所有收藏
     * @return true 取消成功
     */
    public static boolean deleteFavorites(long trackId) {
        // -1 is reserved for clearing everything, so it can never name a single track here.
        if (trackId == -1) {
            return LitePal.deleteAll(Favorites.class) > 0;
        }
        // True only if a row matched; removing a track that was not a favorite returns false.
        return LitePal.deleteAll(Favorites.class, "trackId = ?", String.valueOf(trackId)) > 0;
    }
}
