/*
 * Adds type and enable strings to the inherited ResultResponse fields.
 */
package jp.ad.radix.ac.model.serverinterface.response

data class SendmailResponse(
    var type: String = "",
    var enable: String = ""
) : ResultResponse()
