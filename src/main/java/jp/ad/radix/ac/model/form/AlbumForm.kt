/*
 * Holds an album's title, folder path and folder item, with flags for whether checking is allowed
 * and checked.
 */
package jp.ad.radix.ac.model.form

data class AlbumForm(
        // アルバム名
        var title: String = "",
        // フォルダの絶対パス
        var absolutePath: String = "",
        // アイテム
        var item: FolderForm = FolderForm(),
        // チェック可フラグ
        var isCheckEnable: Boolean = false
) {
    // チェック用フラグ
    var isCheckedFlg: Boolean = false
}
