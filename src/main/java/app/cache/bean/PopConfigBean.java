/*
 * Carries one pop-up's settings through a Parcel so it can travel in an Intent or Bundle.
 * writeToParcel and the Parcel constructor are a matched pair, each field going out and coming
 * back at the same position, and CREATOR is the hook the platform calls to run that constructor.
 * The nested beans are not Parcelable, so they go through Java serialization inside the parcel.
 */
package app.cache.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One anti-addiction pop-up from the heartbeat reply: type 1 is the dialog, type 2 the float tip.
 * Parcel order: the ints, the strings, tips, then the nested beans; writeToParcel and the Parcel
 * constructor must keep the same order.
 */
public class PopConfigBean implements Parcelable {
    public int type;
    public int onlyFirst;
    public int moment;
    public int beforeStart;
    public String title;
    public String content;
    public String beforeStartText;
    public String beforeStartFormat;
    public List<String> tips;
    public LinkBean linkBean;
    public List<ButtonBean> buttonBeanList;
    public FinalBean finalBean;
    public CloseButtonBean closeButtonBean;

    public PopConfigBean() {
    }

    /**
     * Reads must mirror writeToParcel step for step; a swapped or missing read shifts every later
     * field and fails at run time, not at compile time.
     */
    @SuppressWarnings("unchecked")
    public PopConfigBean(Parcel in) {
        type = in.readInt();
        onlyFirst = in.readInt();
        moment = in.readInt();
        beforeStart = in.readInt();
        title = in.readString();
        content = in.readString();
        beforeStartText = in.readString();
        beforeStartFormat = in.readString();
        // Gives back null when writeStringList was given null.
        tips = in.createStringArrayList();
        linkBean = (LinkBean) in.readSerializable();
        // The list was written with writeList, which stores each ButtonBean as a Serializable
        // because the bean is not Parcelable; the class loader lets those items be found on the
        // way back.
        buttonBeanList = in.readArrayList(ButtonBean.class.getClassLoader());
        finalBean = (FinalBean) in.readSerializable();
        closeButtonBean = (CloseButtonBean) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(onlyFirst);
        dest.writeInt(moment);
        dest.writeInt(beforeStart);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(beforeStartText);
        dest.writeString(beforeStartFormat);
        dest.writeStringList(tips);
        // writeSerializable takes null, and readSerializable then returns null, so any nested bean
        // may be absent.
        dest.writeSerializable(linkBean);
        dest.writeList(buttonBeanList);
        dest.writeSerializable(finalBean);
        dest.writeSerializable(closeButtonBean);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Parcelable requires a public static CREATOR; without it the bean cannot be read back out of
     * a Bundle or Intent.
     */
    public static final Creator<PopConfigBean> CREATOR = new Creator<PopConfigBean>() {
        @Override
        public PopConfigBean createFromParcel(Parcel source) {
            return new PopConfigBean(source);
        }

        @Override
        public PopConfigBean[] newArray(int size) {
            return new PopConfigBean[size];
        }
    };

    @Override
    public String toString() {
        return "PopConfigBean{type=" + type +
                ", onlyFirst=" + onlyFirst +
                ", moment=" + moment +
                ", beforeStart=" + beforeStart +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", beforeStartText='" + beforeStartText + '\'' +
                ", beforeStartFormat='" + beforeStartFormat + '\'' +
                ", tips=" + tips +
                ", linkBean=" + linkBean +
                ", buttonBeanList=" + buttonBeanList +
                ", finalBean=" + finalBean +
                ", closeButtonBean=" + closeButtonBean +
                '}';
    }
}
