/*
 * Gathers string keys named for subscription region, plan, publication, language, notification and
 * vendor selections, plus four integer counts named for subscription periods. Nothing is computed
 * here; callers read these values as shared identifiers.
 */
package com.zendatro.paymentplans.utils;

public class DtSubscriptionConstant {
    public static final String SUB_SELECTED_REGION = "subscriptionSelectedRegion";
    public static final String SUB_REGION_TZ = "tzSelected";
    public static final String SUB_REGION_EA = "eastAfricaSelected";
    public static final String SELECTED_SUBSCRIPTION_PLAN = "selectedSubscriptionPlan";
    public static final String EAST_AFRICA_SUB_TYPES_DATA = "eastAfricaSubscriptionTypesData";
    public static final String TZ_ONLY_SUB_TYPES_DATA = "subscriptionTypesData";
    public static final String SELECTED_SUB_ITEM = "selectedSubItem";
    public static final String LOCAL_NOTIFICATION_STATUS = "localNotificationStatus";
    public static final String SELECTED_PUBLICATION_NAME = "selectedPublicationName";
    public static final String SELECTED_PUBLICATION_URL = "selectedPublicationURL";
    public static final String USER_LANGUAGE_SELECTED = "userLanguageSelected";
    /**
     * The two vendor values are different strings, so an equality check against either one tells
     * them apart.
     */
    public static final String DT_MWANANCHI_VENDOR = "MwananchiVendor";
    public static final String DT_OTHER_VENDORS = "otherVendors";
    public static final String DT_SELECTED_VENDOR_TYPE = "selectedVendorType";
    /**
     * The counts are fixed rather than derived. Monthly is 30, so quarterly at 90 equals three of
     * those months, not a quarter of the yearly 365, which would be 91.25.
     */
    public static final int WEEKLY_TIMES = 7;
    public static final int MONTHLY_TIMES = 30;
    public static final int QUATERLY_TIMES = 90;
    public static final int YEARLY_TIMES = 365;
    public static final String DT_SELECTED_SUBSCRIPTION_TYPE_NOTIFICATION = "selectedSubcriptionTypeNotification";
}
