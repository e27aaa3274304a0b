/*
 * Keeps album subscriptions in the local LitePal table of Subscription rows, keyed by album id.
 * Adding saves a new row or overwrites the existing row for that album, and lookups and deletes
 * filter by the id passed as text. The full list comes back ordered by subscription time, newest
 * first.
 */
package net.cybelia.baby.util;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

import net.cybelia.baby.litepal.Subscription;

import org.litepal.LitePal;

public class SubscriptionUtils {
    /**
     * 订阅一个专辑
     *
     * @param album 喜马拉雅专辑
     * @return true 订阅成功
     */
    public static boolean addSubscription(Album album) {
        if (null != album) {
            return addSubscription(new Subscription(album));
        }
        return false;
    }

    /**
     * 添加订阅
     *
     * @param subscription 订阅信息
     * @return true 添加成功
     */
    public static boolean addSubscription(Subscription subscription) {
        if (subscription != null) {
            long albumId = subscription.getAlbumId();
            // Existence is checked first so each album keeps one row; subscribing again overwrites
            // that row's fields instead of adding another.
            if (!LitePal.isExist(Subscription.class, "albumId = ?", String.valueOf(albumId))) {
                return subscription.save();
            } else {
                // True when at least one row matched and was updated.
                return subscription.updateAll("albumId = ?", String.valueOf(albumId)) > 0;
            }
        }
        return false;
    }

    /**
     * 取消一条订阅
     *
     * @param albumId 已订阅的专辑id
     * @return true 取消订阅成功
     */
    public static boolean deleteSubscription(long albumId) {
        // An id of 0 or below removes every subscription, so deleteSubscription(0) clears the
        // table.
        if (albumId > 0) {
            return LitePal.deleteAll(Subscription.class, "albumId = ?", String.valueOf(albumId)) > 0;
        } else {
            return LitePal.deleteAll(Subscription.class) > 0;
        }
    }

    /**
     * 是否已订阅
     *
     * @param albumId 专辑
     * @return true 专辑已订阅
     */
    public static boolean isSubscription(long albumId) {
        // Ids of 0 or below count as not subscribed, without a query.
        if (albumId > 0) {
            return LitePal.isExist(Subscription.class, "albumId = ?", String.valueOf(albumId));
        }
        return false;
    }

    /**
     * 获取所有已订阅的专辑
     *
     * @return 已订阅的专辑
     */
    public static List<Subscription> getAllSubscription() {
        // Sorted on the subscribedAt column with the largest value first.
        return LitePal.order("subscribedAt desc").find(Subscription.class);
    }


}
