/*
 * Decides which payment provider is active from two ids in the saved app settings, the trigger id
 * and the gateway id. Each method reloads and parses the settings on every call and returns true
 * only for one exact pair: trigger 2 with gateway 2, trigger 1 with gateway 1, or trigger 2 with
 * gateway 3. Any other pair makes all three return false.
 */
package com.lanritro.utils;

import android.content.Context;

import com.lanritro.model.AppSettingsModel;

public class PaymentGatewayUtils {

    public static Boolean isCCAvenueAsPaymentProvider(Context pContext) {

        // Settings are read fresh from preferences here, so a change saved elsewhere is seen on
        // the next call.
        AppSettingsModel appSettingsModel =
                CommonUtils.getSettingsApiModel(new AppPreferenceManager(pContext).getAppSettingsData());

        int pgatewayId = appSettingsModel.getPaymentGatewayId();
        int paymenttriggerbyId = appSettingsModel.getPaymentTriggerById();

        // trigger 2 with gateway 2
        if (paymenttriggerbyId == 2) {
            if (pgatewayId == 2) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static Boolean isStripeAsPaymentProvider(Context pContext) {

        AppSettingsModel appSettingsModel =
                CommonUtils.getSettingsApiModel(new AppPreferenceManager(pContext).getAppSettingsData());

        int pgatewayId = appSettingsModel.getPaymentGatewayId();
        int paymenttriggerbyId = appSettingsModel.getPaymentTriggerById();

        // trigger 1 with gateway 1
        if (paymenttriggerbyId == 1) {
            if (pgatewayId == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Shares trigger 2 with the first check, so only the gateway id tells the two apart.
     */
    public static Boolean isMobileMoneyAsPaymentProvider(Context pContext) {

        AppSettingsModel appSettingsModel =
                CommonUtils.getSettingsApiModel(new AppPreferenceManager(pContext).getAppSettingsData());

        int pgatewayId = appSettingsModel.getPaymentGatewayId();
        int paymenttriggerbyId = appSettingsModel.getPaymentTriggerById();

        // trigger 2 with gateway 3
        if (paymenttriggerbyId == 2) {
            if (pgatewayId == 3) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
