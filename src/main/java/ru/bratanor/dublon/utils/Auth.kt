/*
 * Drops the stored api key; apply writes the change to disk asynchronously.
 */
package ru.bratanor.dublon.utils

import android.content.SharedPreferences

fun killAuth(sharedPref: SharedPreferences) {
    sharedPref.edit().remove("apiKey").apply()
}
