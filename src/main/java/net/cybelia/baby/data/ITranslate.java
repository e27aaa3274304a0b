package net.cybelia.baby.data;

import android.content.Context;

/**
 * Content whose texts follow the user's locale (see TranslateUtils).
 */
public interface ITranslate {

    /**
     * Replaces the object's own texts with the user's locale version in place.
     */
    void translate(Context context);
}
