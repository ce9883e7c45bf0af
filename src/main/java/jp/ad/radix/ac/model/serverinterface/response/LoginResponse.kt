/*
 * Adds string fields to ResultResponse; the generated equals and copy ignore the inherited status
 * fields.
 */
package jp.ad.radix.ac.model.serverinterface.response

data class LoginResponse(
    var id: String = "",
    var ddns: String = "",
    var customerNo: String = "",
    var port: String = "",
    var alritVersion: String = "",
    var userCd: String = "",
    var companyId: String = ""
) : ResultResponse()
