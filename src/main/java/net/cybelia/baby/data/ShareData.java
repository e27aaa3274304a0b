package net.cybelia.baby.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What the share dialog sends: text (type 0) or the image at path (type 1).
 */
public class ShareData implements Parcelable {

    /**
     * Android looks up this field by the name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    private int type;
    private String title;
    private String subject;
    private String text;
    private String path;

    public ShareData(int type, String title, String subject, String text, String path) {
        this.type = type;
        this.title = title;
        this.subject = subject;
        this.text = text;
        this.path = path;
    }

    /**
     * Reads in the exact order writeToParcel writes: type, title, subject, text, path.
     */
    private ShareData(Parcel parcel) {
        type = parcel.readInt();
        title = parcel.readString();
        subject = parcel.readString();
        text = parcel.readString();
        path = parcel.readString();
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String getPath() {
        return path;
    }

    /**
     * Nothing to send: an image without a path, or text without text.
     */
    public boolean isEmpty() {
        // Any type other than 1 counts as text.
        return 1 == type ? TextUtils.isEmpty(path) : TextUtils.isEmpty(text);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subject);
        dest.writeString(text);
        dest.writeString(path);
    }

}
