/*
 * Carries toast text and an integer duration that defaults to zero.
 */
package jp.ad.radix.ac.model.dto

data class RxBusToastDto(
        var message: String = "",
        var duration: Int = 0
)
