/*
 * Carries location fields as strings; toastOn defaults to true.
 */
package jp.ad.radix.ac.model.dto

data class RxBusLocationDto(
        var enabled: String = "",
        var latitude: String = "",
        var longitude: String = "",
        var toastOn: Boolean = true
)
