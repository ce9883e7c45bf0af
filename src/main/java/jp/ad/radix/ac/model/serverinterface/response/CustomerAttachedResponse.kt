/*
 * A result response holding copeId and signedUrl text, both empty by default.
 */
package jp.ad.radix.ac.model.serverinterface.response

class CustomerAttachedResponse(
    var copeId: String = "",
    var signedUrl: String = ""
) : ResultResponse()
