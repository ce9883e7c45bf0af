/*
 * Wraps a single Boolean logout flag that defaults to false.
 */
package jp.ad.radix.ac.model.dto

data class RxBusLogoutDto(
        var value: Boolean = false
)
