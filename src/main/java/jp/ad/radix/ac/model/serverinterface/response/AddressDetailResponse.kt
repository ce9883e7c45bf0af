/*
 * Holds one address-book entry from a server response, with every field starting empty. The
 * getters flatten the tag, mail and phone lists into comma-separated text through
 * Utility.joinedToString. overwriteDataNotNullData merges another entry into this one so that only
 * non-empty incoming values replace the current ones.
 */
package jp.ad.radix.ac.model.serverinterface.response

import jp.ad.radix.ac.model.utility.Utility

class AddressDetailResponse: ResultResponse() {
    var shareAddressFlg = "0"       //共有アドレスフラグ
    var tagList: MutableList<CommonTagResponse> = mutableListOf()
    var companyName = ""            //法人名
    var addressUji = ""             //姓
    var addressNa = ""              //名
    var addressUjiKana = ""         //姓（読み）
    var addressNaKana = ""          //名（読み）
    var officialPosition = ""       //部署名
    var userGroup = ""              //役職
    var addressNo = ""              //郵便番号
    var userAddress = ""            //住所
    var homepageUrl = ""            //HPアドレス
    var mailAddressList: MutableList<String> = mutableListOf()
    var telNoList: MutableList<String> = mutableListOf()
    var faxNo = ""
    var addressRemarks = ""
    var image = ""
    var isCheckedFlg: Boolean = false
    var addressId = ""

    /**
     * Only each tag's tagId goes into the string, in tagList order, so tag names and other tag
     * fields are left out.
     */
    fun getTagString() : String     { val list: MutableList<String> = mutableListOf()
        for(tag in tagList) list.add(tag.tagId)
        return Utility.joinedToString(list, ",") }
    fun getMailAddressString() : String { return Utility.joinedToString(mailAddressList, ",") }
    fun getTelNoString() : String { return Utility.joinedToString(telNoList, ",") }

    // Overwrites each field with the value from form unless that value is empty
    fun overwriteDataNotNullData(form: AddressDetailResponse){
        // Only the fields assigned here are merged. homepageUrl, image, isCheckedFlg and addressId
        // keep their current values whatever form holds.
        addressUji = checkString(form.addressUji, addressUji)
        addressNa = checkString(form.addressNa, addressNa)
        addressUjiKana = checkString(form.addressUjiKana, addressUjiKana)
        addressNaKana = checkString(form.addressNaKana, addressNaKana)
        companyName = checkString(form.companyName, companyName)
        officialPosition = checkString(form.officialPosition, officialPosition)
        userGroup = checkString(form.userGroup, userGroup)
        addressNo = checkString(form.addressNo, addressNo)
        userAddress = checkString(form.userAddress, userAddress)
        mailAddressList = checkListString(form.mailAddressList, mailAddressList)
        telNoList = checkListString(form.telNoList, telNoList)
        faxNo = checkString(form.faxNo, faxNo)
        addressRemarks = checkString(form.addressRemarks, addressRemarks)
        shareAddressFlg = checkString(form.shareAddressFlg, shareAddressFlg)
        tagList = checkListTag(form.tagList, tagList)
    }

    /**
     * For example, a newData of "" with a currentData of "A" gives "A", and a newData of "B" gives
     * "B" whatever currentData is. A field can therefore be changed through the merge but never
     * cleared to empty.
     */
    private fun checkString(newData: String, currentData: String): String{
        if(newData.isEmpty())
            return if(currentData.isEmpty()) "" else currentData
        return newData
    }

    /**
     * The same rule applies to lists, judged by size: an empty incoming list keeps the current
     * entries. Every branch returns a fresh list, so this object never shares a list instance with
     * form.
     */
    private fun checkListString(newData: MutableList<String>, currentData: MutableList<String>): MutableList<String>{
        if(newData.size == 0)
            return if(currentData.size == 0) mutableListOf() else ArrayList(currentData)
        return ArrayList(newData)
    }

    /**
     * This works like the string-list check, but the copy is shallow: the CommonTagResponse
     * objects themselves stay shared with form or with the previous list.
     */
    private fun checkListTag(newData: MutableList<CommonTagResponse>, currentData: MutableList<CommonTagResponse>): MutableList<CommonTagResponse>{
        if(newData.size == 0)
            return if(currentData.size == 0) mutableListOf() else ArrayList(currentData)
        return ArrayList(newData)
    }
}
