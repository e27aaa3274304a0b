/*
 * Builds the list of share targets from the XML resource R.xml.shares, using a pull parser, with
 * one ShareItem for each element whose tag name ends in "share". A name attribute that matches a
 * string resource is replaced by that resource's text.
 */
package net.cybelia.baby.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.baby.R;
import net.cybelia.baby.data.ShareItem;

import org.xmlpull.v1.XmlPullParserException;

public class ShareUtils {

    public static ArrayList<ShareItem> getShares(Context context) {
        ArrayList<ShareItem> shares = null;
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.shares);
        try {
            shares = new ArrayList<>();
            // Walks every parse event until the document ends; next() at the bottom of the loop
            // advances it.
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().endsWith("share")) {
                        String id = parser.getAttributeValue(null, "id");
                        int _id = 0;
                        // An id with any non-digit character leaves _id at 0.
                        if (TextUtils.isDigitsOnly(id)) {
                            _id = Integer.parseInt(id);
                        }
                        String name = parser.getAttributeValue(null, "name");
                        // The name is looked up as a string resource name; with no match
                        // getIdentifier gives 0 and the raw text is kept, so name="label_a" with
                        // no such string stays "label_a".
                        int nameId = resources.getIdentifier(name, "string", context.getPackageName());
                        name = 0 == nameId ? name : resources.getString(nameId);
                        String icon = parser.getAttributeValue(null, "icon");
                        shares.add(new ShareItem(_id, name, icon));
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed on every path, including the error paths.
            parser.close();
        }
        return shares;
    }
}
