package tokenstore

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * A persistent store of JSON entries, kept in the private SharedPreferences file named after the store.
 */
class TokenStore private constructor(private val prefs: SharedPreferences, private val keyAlias: String) {

    companion object {
        fun create(storeName: String, context: Context, keyAlias: String): TokenStore =
            TokenStore(context.getSharedPreferences(storeName, Context.MODE_PRIVATE), keyAlias)
    }

    fun save(key: String, value: Any) {
        prefs.edit().putString(key, Gson().toJson(value)).apply()
    }

    /**
     * Null when nothing is stored under the key or the entry no longer parses.
     */
    fun <T> load(key: String, type: Class<T>, gson: Gson): T? {
        val json = prefs.getString(key, null) ?: return null
        return try {
            gson.fromJson(json, type)
        } catch (e: RuntimeException) {
            null
        }
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
