/*
 * Carries one video call's details (token, domain, room numbers, agency fields, audit token and
 * user name) between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * move the nine strings in one fixed order. CREATOR lets the platform rebuild an instance from an
 * Intent extra or Bundle.
 */
package com.talbeno.android.everotelehealth.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDetails implements Parcelable {
    private String token;
    private String domain;
    private String roomNumber;
    private String roomNumberReadable;
    private String agencyCode;
    private String agencyRoom;
    private String auditToken;
    private String nameSpacedAgencyRoom;
    private String userName;

    public VideoDetails() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering, or adding a
     * field on one side only, shifts every later value into the wrong field. readString gives back
     * null where a null was written, so unset fields come back as null.
     */
    protected VideoDetails(Parcel in) {
        token = in.readString();
        domain = in.readString();
        roomNumber = in.readString();
        roomNumberReadable = in.readString();
        agencyCode = in.readString();
        agencyRoom = in.readString();
        auditToken = in.readString();
        nameSpacedAgencyRoom = in.readString();
        userName = in.readString();
    }

    /**
     * Android looks this field up by name to recreate instances, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<VideoDetails> CREATOR = new Creator<VideoDetails>() {
        @Override
        public VideoDetails createFromParcel(Parcel in) {
            return new VideoDetails(in);
        }

        @Override
        public VideoDetails[] newArray(int size) {
            return new VideoDetails[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(domain);
        dest.writeString(roomNumber);
        dest.writeString(roomNumberReadable);
        dest.writeString(agencyCode);
        dest.writeString(agencyRoom);
        dest.writeString(auditToken);
        dest.writeString(nameSpacedAgencyRoom);
        dest.writeString(userName);
    }

    /**
     * Zero because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String getRoomNumberReadable() {
        return roomNumberReadable;
    }

    public void setRoomNumberReadable(String roomNumberReadable) {
        this.roomNumberReadable = roomNumberReadable;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }

    public void setAgencyRoom(String agencyRoom) {
        this.agencyRoom = agencyRoom;
    }

    public String getAuditToken() {
        return auditToken;
    }

    public void setAuditToken(String auditToken) {
        this.auditToken = auditToken;
    }

    public String getNameSpacedAgencyRoom() {
        return nameSpacedAgencyRoom;
    }

    public void setNameSpacedAgencyRoom(String nameSpacedAgencyRoom) {
        this.nameSpacedAgencyRoom = nameSpacedAgencyRoom;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
