package net.cybelia.baby.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

public class GlideDisplayUtils {

    public static void display(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The placeholders go to Glide as drawables: Glide looks resource ids up through appcompat,
     * which the app doesn't use.
     *
     * @param errorResId       加载失败时显示的图片
     * @param placeholderResId 加载中显示的图片
     */
    public static void display(Context context, ImageView imageView, String url, int errorResId, int placeholderResId) {
        // ContextCompat.getDrawable throws for an id that is not a drawable, so both ids must be
        // real resources.
        Glide.with(context).load(url).error(ContextCompat.getDrawable(context, errorResId))
                .placeholder(ContextCompat.getDrawable(context, placeholderResId)).into(imageView);
    }

    /**
     * 以动图方式显示GIF图片
     */
    public static void displayAsGif(Context context, ImageView imageView, String url, int errorResId, int placeholderResId) {
        // asGif fails the load for a URL that is not a GIF, showing errorResId instead.
        Glide.with(context).asGif().load(url).error(ContextCompat.getDrawable(context, errorResId))
                .placeholder(ContextCompat.getDrawable(context, placeholderResId)).into(imageView);
    }

}
