/*
 * Caches response objects in memory and on disk, both keyed by the SHA-1 of the interface name
 * joined with the cache key. saveData serializes an object once and writes the same bytes to the
 * in-memory map and to a file named by that hash. loadData checks memory first, then falls back to
 * the file. The delete methods clear matching entries from both stores. One shared instance,
 * returned by getInstance, holds the in-memory map.
 */
package jp.ad.radix.ac.model.utility

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import jp.ad.radix.ac.model.api.LruCacheMap

class IfCacheManager {

    /**
     * Keys are hash strings and values are serialized bytes, so each key matches a file name on
     * disk; deleteIfCache relies on that match.
     */
    private val memCache = LruCacheMap<String?, ByteArray?>(16)

    /**
     * 応答データを保存
     * @param ifName 通信種別
     * @param cacheKey キャッシュキー
     * @param obj 応答データ
     */
    fun saveData(ifName: String, cacheKey: String, obj: Any) {
        // ### Debug log
        DLOG.i("%s [saveData]", TAG)

        // Java serialization fails for objects that are not Serializable, so fromObject returns
        // null and nothing is cached.
        var byteData: ByteArray? = fromObject(obj)
        if (byteData == null) return

        // The interface name is part of the hashed text, so the same cacheKey under two interface
        // names gives two separate entries.
        val hash: String? = Utility.sha1(ifName + cacheKey)

        memCache.put(hash, byteData)

        // loadData and deleteCache rebuild this same directory-plus-hash path to find the file.
        var dirPath: String =
            DirPathUtil.getCacheIFDirectory(ifName).getAbsolutePath() + "/" + hash
        SerialDataHoldUtil.save(dirPath, byteData)
    }

    /**
     * 応答データをロード
     * @param ifName 通信種別
     * @param cacheKey キャッシュキー
     * @return 応答データ
     */
    fun loadData(ifName: String, cacheKey: String): Any? {
        // ### Debug log
        DLOG.i("%s [loadData]", TAG)

        val hash: String? = Utility.sha1(ifName + cacheKey)

        var byteData: ByteArray? = null

        // A memory hit skips the disk. A value read from disk is not put back into memCache.
        if (memCache.containsKey(hash)) {
            byteData = memCache.get(hash)
        } else {
            val dirPath: String =
                DirPathUtil.getCacheIFDirectory(ifName).getAbsolutePath()  + "/" + hash
            val file = File(dirPath)
            // A missing file counts as a cache miss.
            if (file.exists() == false) {
                return null
            }

            byteData = SerialDataHoldUtil.load(dirPath) as ByteArray
        }


        // toObject also returns null when decoding fails, so callers see corrupt data the same way
        // as a miss.
        return if (byteData == null) null else this.toObject(byteData)
    }

    /**
     * 応答データを削除
     * @param ifName 通信種別
     * @param cacheKey キャッシュキー
     */
    fun deleteCache(ifName: String, cacheKey: String) {
        // ### Debug log
        DLOG.i("%s [deleteCache]", TAG)

        val hash: String? = Utility.sha1(ifName + cacheKey)
        memCache.remove(hash)

        val dirPath: String =
            DirPathUtil.getCacheIFDirectory(ifName).getAbsolutePath() + "/" + hash
        var file = File(dirPath)

        if (ItemUtil.delete(file) == false) {
            // ### Debug log
            DLOG.i("%s [deleteCache] error:%s", TAG, dirPath)
        }
    }

    /**
     * 通信種別ごとの応答データを削除
     * @param ifName 通信種別
     */
    fun deleteIfCache(ifName: String) {
        // ### Debug log
        DLOG.i("%s [deleteIfCache]", TAG)

        val dir = DirPathUtil.getCacheIFDirectory(ifName)
        // Because the file names are the hashes, this removes exactly this interface's memory
        // entries and leaves other interfaces' entries alone.
        for (file in dir.listFiles()) {
            memCache.remove(file.name)
        }

        if (ItemUtil.delete(dir) == false) {
            // ### Debug log
            DLOG.i("%s [deleteIfCache] error:%s", TAG, dir.getAbsolutePath())
        }
    }

    /**
     * ダウンロードデータをすべて削除
     */
    fun deleteAllCache() {
        // ### Debug log
        DLOG.i("%s [deleteAllCache]", TAG)

        // Memory is cleared in full first, then the directory from the no-argument
        // getCacheIFDirectory call is deleted.
        memCache.clear()

        val dir = DirPathUtil.getCacheIFDirectory()
        if (ItemUtil.delete(dir) == false) {
            // ### Debug log
            DLOG.i("%s [deleteAllCache] error:%s", TAG, dir.getAbsolutePath())
        }
    }

    /**
     * オブジェクトをbyteに変換します。
     */
    private fun fromObject(obj: Any?): ByteArray? {
        try {
            // ### Debug log
            DLOG.i("%s [fromObject]", TAG)
            val baos = ByteArrayOutputStream()
            val oos = ObjectOutputStream(baos)
            oos.writeObject(obj)

            val byteArray = baos.toByteArray()
            oos.close()
            baos.close()
            return byteArray
        } catch (e: Exception) {
            // ### Debug log
            DLOG.e(e, "[fromObject]")
        }
        return null
    }

    /**
     * byteをオブジェクトに変換します。
     */
    private fun toObject(bytes: ByteArray): Any? {
        // ### Debug log
        DLOG.i("%s [toObject]", TAG)
        try {
            val byteArrayInputStream = ByteArrayInputStream(bytes)
            val objectInputStream = ObjectInputStream(byteArrayInputStream)
            return objectInputStream.readObject()
        } catch (e: Exception) {
            // ### Debug log
            DLOG.e(e, "%s [toObject] error", TAG)
        }
        return null
    }

    companion object {
        /**
         * Created eagerly, so every caller of getInstance shares one memCache.
         */
        private val instance: IfCacheManager = IfCacheManager()
        @JvmStatic
        fun getInstance(): IfCacheManager = instance
        val TAG: String = IfCacheManager::class.java.getSimpleName()
    }
}
