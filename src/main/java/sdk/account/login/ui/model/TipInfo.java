/*
 * Parcelable holder of a tip's text and its two buttons, each button a label plus an int action
 * code, so a tip can travel in an Intent or Bundle. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them: content, negative text and action, then positive
 * text and action.
 */
package sdk.account.login.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Tip from the login check (ban and the like): text and the two buttons with their action codes.
 */
public class TipInfo implements Parcelable {
    public String content;
    public String negativeText;
    public int negativeAction;
    public String positiveText;
    public int positiveAction;

    public TipInfo(String content, String negativeText, int negativeAction, String positiveText, int positiveAction) {
        this.content = content;
        this.negativeText = negativeText;
        this.negativeAction = negativeAction;
        this.positiveText = positiveText;
        this.positiveAction = positiveAction;
    }

    protected TipInfo(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in write order. Reordering
        // either side would shift values into the wrong fields.
        this(in.readString(), in.readString(), in.readInt(), in.readString(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(negativeText);
        dest.writeInt(negativeAction);
        dest.writeString(positiveText);
        dest.writeInt(positiveAction);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<TipInfo> CREATOR = new Creator<TipInfo>() {
        @Override
        public TipInfo createFromParcel(Parcel in) {
            return new TipInfo(in);
        }

        @Override
        public TipInfo[] newArray(int size) {
            return new TipInfo[size];
        }
    };
}
