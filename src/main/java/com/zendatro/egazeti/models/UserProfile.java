/*
 * Mutable profile holder whose getters and setters pass values through unchanged.
 * MUNConnect.updateUserProfile reads all ten fields into its request body under snake_case keys,
 * and a field left null is dropped from that body. All fields are Strings, so default Java
 * serialization covers the whole object.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

/**
 * The user's profile as the profile form fills it and user_profile_tb stores it. Serializable, so
 * it travels as an intent extra.
 */
public class UserProfile implements Serializable {

    String phone;
    String firstName;
    String lastName;
    String email;
    /**
     * A free-form string; no date format is parsed or enforced here, so it is sent exactly as the
     * form set it.
     */
    String dateOfBirth;
    String regionOfLiving;
    String districtOfLiving;
    String gender;
    /**
     * Stored as given; nothing in this class generates the id, so a caller that needs one must set
     * it before the profile is sent.
     */
    String requestUUID;
    /**
     * Kept as a String, so any image content must already be encoded as text before it is set
     * here.
     */
    String avatarData;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getRegionOfLiving() {
        return regionOfLiving;
    }

    public void setRegionOfLiving(String regionOfLiving) {
        this.regionOfLiving = regionOfLiving;
    }

    public String getDistrictOfLiving() {
        return districtOfLiving;
    }

    public void setDistrictOfLiving(String districtOfLiving) {
        this.districtOfLiving = districtOfLiving;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }

    public String getAvatarData() {
        return avatarData;
    }

    public void setAvatarData(String avatarData) {
        this.avatarData = avatarData;
    }
}
