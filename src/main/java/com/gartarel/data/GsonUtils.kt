/*
 * Wraps one shared Gson instance to serialize objects to JSON and to parse JSON into a given class
 * or a Map<String, Any>.
 */
package com.gartarel.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtils {
    
    private val gson = Gson()
    
    fun toJson(obj: Any): String = gson.toJson(obj)
    
    fun <T> fromJson(json: String, clazz: Class<T>): T = gson.fromJson(json, clazz)
    
    fun fromJson(json: String): Map<String, Any> {
        val type = object : TypeToken<Map<String, Any>>() {}.type
        return gson.fromJson(json, type)
    }
}
