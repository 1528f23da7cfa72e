/*
 * Stand-in for the UPAds privacy status (com.up.ads.tool.AccessPrivacyInfoManager): what the user
 * answered to the GDPR question.
 */
package com.up.ads.tool;

import android.content.Context;

public class AccessPrivacyInfoManager {
    private static UPAccessPrivacyInfoStatusEnum status = UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown;

    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown, UPAccessPrivacyInfoStatusAccepted, UPAccessPrivacyInfoStatusDefined
    }

    public static void updateStatus(UPAccessPrivacyInfoStatusEnum newStatus) {
        status = newStatus;
    }

    public static boolean isPrivacyInfoAccepted(Context context) {
        return status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted;
    }
}
