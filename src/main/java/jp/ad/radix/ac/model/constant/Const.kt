/*
 * Gathers fixed string settings as enum entries, each carrying its text in value.
 */
package jp.ad.radix.ac.model.constant

enum class Const(val value: String) {
    PRODUCT_SERVER("https://service.example"),
    DEVELOP_SERVER("https://dev.service.example"),

    LOGIN_PATH("/gwneo/login/MobileAutoLogin.page"),

    // Fragment Tag
    FRAGMENT_TAG("FragmentTag"),

    // XWalkVersion Limit
    XWALK_WEB_VERSION_LIMIT("21"),

    // PUSH SENDER_ID
    PUSH_TOKEN_SENDER_ID("YOUR_PUSH_SENDER_ID"),

    // Minimum version
    MIN_ALRIT_VERSION("3.1.45"),

    // Folder Response
    File("1"),
    Folder("0"),
    none("");

    /**
     * Returns value unchanged, so get() and the value property are interchangeable.
     */
    fun get(): String {
        return value
    }
}
