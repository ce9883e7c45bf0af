/*
 * A size-capped map that evicts its least recently used entry whenever a put takes it past
 * maxSize.
 */
package jp.ad.radix.ac.model.api

/**
 * 最大件数を超えると最も長く使われていないものから削除するマップ
 */
class LruCacheMap<K, V>(private val maxSize: Int) {

    /**
     * The true flag orders entries by access, so get also refreshes an entry; the eviction check
     * runs after each insertion.
     */
    private val map = object : LinkedHashMap<K, V>(maxSize, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean = size > maxSize
    }

    fun put(key: K, value: V) {
        map[key] = value
    }

    fun get(key: K): V? = map[key]

    fun containsKey(key: K): Boolean = map.containsKey(key)

    fun remove(key: K) {
        map.remove(key)
    }

    fun clear() {
        map.clear()
    }
}
