/*
 * Carries push notification fields, badge count included, all as strings.
 */
package jp.ad.radix.ac.model.dto

data class RxBusPushDto(
        var pushType: String = "",
        var pushTitle: String = "",
        var pushMessage: String = "",
        var pushUrl: String = "",
        var badgeCount: String = ""
)
