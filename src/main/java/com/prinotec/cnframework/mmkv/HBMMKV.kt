package com.prinotec.cnframework.mmkv

import android.content.Context
import android.content.SharedPreferences
import com.prinotec.cnframework.HBApplication

/**
 * Key-value store of the app, kept in the application's SharedPreferences file "HBMMKV".
 */
object HBMMKV {

    private val preferences: SharedPreferences
        get() = HBApplication.context.getSharedPreferences("HBMMKV", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
}
