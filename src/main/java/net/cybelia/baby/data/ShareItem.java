package net.cybelia.baby.data;

import android.content.Context;

/**
 * One share target read from res/xml/shares.xml; icon is the name of a drawable.
 */
public class ShareItem {

    private int id;
    private String name;
    private String icon;

    /**
     * icon is a drawable's entry name, as used by getIdentifier, not a resource id.
     */
    public ShareItem(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 0 when no drawable has that name.
     */
    public int getIcon(Context context) {
        // The name is looked up again on every call.
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

}
