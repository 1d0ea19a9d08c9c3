/*
 * Reports the default locale's country and the app's versionName. The versionName is empty when
 * absent or when the lookup throws.
 */
package com.lormeren.smartads.helper

import android.content.Context
import java.util.Locale

object SmartAdsInformationHelper {

    fun getCountry(): String = Locale.getDefault().country

    fun getAppVersion(context: Context): String =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
}
