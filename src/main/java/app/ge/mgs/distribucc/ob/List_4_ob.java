/*
 * Carries an id, four texts and an int flag, and can pass between Android components inside a
 * Parcel: writeToParcel writes the six fields and CREATOR rebuilds an object through the Parcel
 * constructor.
 */
package app.ge.mgs.distribucc.ob;

import android.os.Parcel;
import android.os.Parcelable;

/** An id with four lines of text, shown in the list dialog (List_4_df). */
public class List_4_ob implements Parcelable {

    private int ID;
    private String txt_1 = "", txt_2 = "", txt_3 = "", txt_4 = "";
    /**
     * enb1 starts at 0, unlike the 1 of List_2_ob, and has a setter but no getter.
     */
    private int enb1;

    public List_4_ob() {
    }

    /**
     * Reads must follow the order of writeToParcel exactly, ID, then txt_1 to txt_4, then enb1; a
     * field added on one side only would shift every later read.
     */
    protected List_4_ob(Parcel in) {
        ID = in.readInt();
        txt_1 = in.readString();
        txt_2 = in.readString();
        txt_3 = in.readString();
        txt_4 = in.readString();
        enb1 = in.readInt();
    }

    public static final Creator<List_4_ob> CREATOR = new Creator<List_4_ob>() {
        @Override
        public List_4_ob createFromParcel(Parcel in) { return new List_4_ob(in); }

        @Override
        public List_4_ob[] newArray(int size) { return new List_4_ob[size]; }
    };

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(txt_1);
        dest.writeString(txt_2);
        dest.writeString(txt_3);
        dest.writeString(txt_4);
        dest.writeInt(enb1);
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getTxt_1() { return txt_1; }
    public void setTxt_1(String txt_1) { this.txt_1 = txt_1; }
    public String getTxt_2() { return txt_2; }
    public void setTxt_2(String txt_2) { this.txt_2 = txt_2; }
    public String getTxt_3() { return txt_3; }
    public void setTxt_3(String txt_3) { this.txt_3 = txt_3; }
    public String getTxt_4() { return txt_4; }
    public void setTxt_4(String txt_4) { this.txt_4 = txt_4; }
    public void setEnb1(int enb1) { this.enb1 = enb1; }
}
