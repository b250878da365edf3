/*
 * Holds the name, email list and phone number for a new organization, and lets Android pass it
 * between components as a Parcelable.
 */
package cm.confide.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NewOrganization implements Parcelable {

    String OrgName;
    String[] Emails;
    String PhoneNumber;

    public NewOrganization() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other mixes up the values.
     */
    private NewOrganization(Parcel input) {
        OrgName  = input.readString();
        Emails = input.createStringArray();
        PhoneNumber = input.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(OrgName);
        out.writeStringArray(Emails);
        out.writeString(PhoneNumber);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }


    public void setOrgName(String orgName) {
        this.OrgName = orgName;
    }

    public String getOrgName() {
        return this.OrgName;
    }

    public void setEmails(String [] Emails) {
        this.Emails = Emails;
    }

    public void setPhoneNumber(String PhoneNumber) {
        this.PhoneNumber = PhoneNumber;
    }


    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, so its name
     * and type must stay.
     */
    public static final Creator<NewOrganization> CREATOR
            = new Creator<NewOrganization>() {
        public NewOrganization createFromParcel(Parcel in) {
            return new NewOrganization(in);
        }

        public NewOrganization[] newArray(int size) {
            return new NewOrganization[size];
        }
    };
}
