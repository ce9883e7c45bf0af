/*
 * Carries a list of address entries, their total as text, and SendmailResponse items.
 */
package jp.ad.radix.ac.model.serverinterface.response

class AddressListResponse(
    var addressList: MutableList<AddressDetailResponse> = mutableListOf(),
    var total: String = "",
    var sendmailList: MutableList<SendmailResponse> = mutableListOf()
) : ResultResponse()
