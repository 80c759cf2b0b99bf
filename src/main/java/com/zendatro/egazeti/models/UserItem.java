/*
 * Serializable set of six strings describing a login: a phone or email, an auth code or password,
 * the login type, a service name, a device notification UUID and a notification token. Setters
 * store values as given and getters return them unchanged, so every field stays null until it is
 * set.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

public class UserItem implements Serializable {

    String phoneOrEmail;
    /**
     * Held as a plain String and, since it is not transient, written out along with the object
     * whenever it is serialized.
     */
    String authCodeOrPassword;
    String loginType;
    String serviceName;
    String deviceNotificationUUID;
    String notificationToken;

    public String getNotificationToken() {
        return notificationToken;
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
    }

    public String getDeviceNotificationUUID() {
        return deviceNotificationUUID;
    }

    public void setDeviceNotificationUUID(String deviceNotificationUUID) {
        this.deviceNotificationUUID = deviceNotificationUUID;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getPhoneOrEmail() {
        return phoneOrEmail;
    }


    public void setPhoneOrEmail(String phoneOrEmail) {
        this.phoneOrEmail = phoneOrEmail;
    }

    public String getAuthCodeOrPassword() {
        return authCodeOrPassword;
    }

    public void setAuthCodeOrPassword(String authCodeOrPassword) {
        this.authCodeOrPassword = authCodeOrPassword;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
