/*
 * JSONObject lookups that return null instead of propagating a JSONException, for example when the
 * key is missing.
 */
package org.fenmelin.utils

import org.json.JSONException
import org.json.JSONObject

fun JSONObject.tryToGetAny(key: String) =
    try {
        this[key]
    } catch (e: JSONException) {
        null
    }

fun JSONObject.tryToGetString(key: String) =
    try {
        this.getString(key)
    } catch (e: JSONException) {
        null
    }
