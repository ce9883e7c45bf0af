/*
 * Reads every contact from the Android contacts provider into AddressDetailResponse objects, and
 * writes one AddressDetailResponse back as a new contact. getAddressBookList walks the Contacts
 * table and runs one query per contact id for each kind of data row (name, organization, postal,
 * website, email, phone, note), copying columns into the response. setAddressBook does the
 * reverse: it inserts a raw contact and then one data row per kind. Both methods make synchronous
 * ContentResolver calls through the Context given at construction, so they need contacts read or
 * write permission and block the calling thread until the provider answers.
 */
package jp.ad.radix.ac.viewModel.fragment

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import jp.ad.radix.ac.model.serverinterface.response.AddressDetailResponse
import jp.ad.radix.ac.model.utility.DLOG
import jp.ad.radix.ac.model.utility.Utility

/**
 * Holds only the Context; each call opens and closes its own cursors, so one instance can be
 * reused for repeated calls.
 */
class AddressBookModel(private val mContext: Context) {

    /**
     * Returns one entry per row of ContactsContract.Contacts, in the provider's default order
     * since no sort order is passed; the list is empty if the contacts query returns null or no
     * rows.
     */
    fun getAddressBookList(): ArrayList<AddressDetailResponse> {
        DLOG.i("%s [getAddressBookList]", TAG)
        val addressList = ArrayList<AddressDetailResponse>()
        //Androidの連絡帳リストのリソースを取得する
        val contentResolver = mContext.contentResolver
        // A null projection fetches every column, but only _ID is read from this cursor.
        val contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        if (contactCursor != null) {
            //Androidの連絡帳リストからすべてのレコードを取得し加工する
            while (contactCursor.moveToNext()) {
                val addressDetail = AddressDetailResponse()
                //連絡帳の識別子
                val conId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID))

                // One variable is reused for the seven per-contact queries, and each cursor is
                // closed before the next query is assigned, so besides contactCursor at most one
                // data cursor is open at a time.
                var dataCursor: Cursor?

                // 連絡帳からすべての名前情報を取得する
                dataCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                        ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        arrayOf(conId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE), null)

                // Only the first structured-name row is used; a contact without one keeps whatever
                // defaults AddressDetailResponse gives the four name fields.
                if (dataCursor != null && dataCursor.moveToFirst()) {

                    // Every text value read in this method passes through Utility.isEmptyDefault
                    // before it is stored, starting with the family name here.
                    addressDetail.addressUji = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)))
                    //名を取得し、アドレスデータに設定する
                    addressDetail.addressNa = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)))
                    // カナ姓を取得し、アドレスデータに設定する
                    addressDetail.addressUjiKana = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)))
                    //カナ名を取得し、アドレスデータに設定する
                    addressDetail.addressNaKana = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)))

                }

                dataCursor?.close()

                // 連絡帳から会社名、役職などの情報を取得する
                dataCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Organization.CONTACT_ID
                                + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                        arrayOf(conId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE), null)

                if (dataCursor != null) {
                    // Only the first organization row is read, so a contact with several
                    // organizations contributes just one company, title and department.
                    if (dataCursor.moveToFirst()) {
                        //会社名を取得し、アドレスデータに設定する
                        addressDetail.companyName = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)))
                        //送信者役職を取得し、アドレスデータに設定する
                        addressDetail.officialPosition = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE)))
                        //送信者部門を取得し、アドレスデータに設定する
                        addressDetail.userGroup = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT)))
                    }
                }

                dataCursor?.close()

                // 郵便番号などの情報を取得する
                dataCursor = contentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", arrayOf(conId), null)
                // The query above uses StructuredPostal.CONTENT_URI, which only returns postal
                // rows, so its selection needs CONTACT_ID alone; the Data.CONTENT_URI queries also
                // filter on MIMETYPE. Only the first postal row is used.
                if (dataCursor != null) {
                    if (dataCursor.moveToFirst()) {
                        //郵便番号を取得し、アドレスデータに設定する
                        addressDetail.addressNo = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)))
                        //所在地を取得し、アドレスデータに設定する
                        addressDetail.userAddress = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)))
                    }
                }

                dataCursor?.close()

                // 連絡帳からすべてのホームページ情報を取得する
                dataCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Website.CONTACT_ID + " = ? AND "
                                + ContactsContract.Data.MIMETYPE + " = ?", arrayOf(conId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE), null)
                // Only the first website row is copied into homepageUrl.
                if (dataCursor != null && dataCursor.moveToFirst()) {
                    //ホームページURLを取得し、アドレスデータに設定する
                    addressDetail.homepageUrl = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)))
                }

                dataCursor?.close()

                //メールアドレスを取得する
                val emailList = ArrayList<String>()
                dataCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(conId), null)
                // If the cursor is non-null but empty, mailAddressList becomes an empty list; if
                // the query returns null, the field is left untouched. Addresses keep the cursor's
                // row order.
                if (dataCursor != null) {
                    if (dataCursor.moveToFirst()) {
                        do {
                            //メールアドレスを取得しすべてアドレスデータに設定する
                            emailList.add(Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))))
                        } while (dataCursor.moveToNext())
                    }
                    //すべてのメールアドレスをアドレスデータに設定する
                    addressDetail.mailAddressList = emailList
                }

                dataCursor?.close()

                //電話番号とFAX番号を取得する
                val telList = ArrayList<String>()
                dataCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(conId), null)
                if (dataCursor != null) {
                    if (dataCursor.moveToFirst()) {
                        // Home and work fax rows both write the single faxNo field, so with
                        // several fax rows the last one read wins; every other phone type, mobile
                        // included, is appended to telList.
                        do {
                            //電話番号、FAX番号を分類し、該当のアドレスデータに設定する
                            if (dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME || dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) {
                                addressDetail.faxNo = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                            } else {
                                telList.add(Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))))
                            }
                        } while (dataCursor.moveToNext())
                    }
                    //すべての電話番号をアドレスデータに設定する
                    addressDetail.telNoList = telList
                }

                dataCursor?.close()

                // アドレスの備考を取得する
                dataCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Note.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", arrayOf(conId,
                        ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE), null)
                // Only the first note row becomes addressRemarks.
                if (dataCursor != null && dataCursor.moveToFirst()) {
                    //アドレスデータ内設定の備考を取得し、アドレスデータに設定する
                    addressDetail.addressRemarks = Utility.isEmptyDefault(dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)))
                }

                dataCursor?.close()

                // Every contact read here gets shareAddressFlg "1", whatever the provider holds.
                addressDetail.shareAddressFlg = "1"
                addressList.add(addressDetail)
            }
        }

        //リソースを解放する
        contactCursor?.close()


        return addressList
    }

    //アドレスデータをAndroidの連絡帳にインポートする
    fun setAddressBook(response: AddressDetailResponse) {
        // Inserts rows in this order: name, organization, postal, website, each phone, fax, each
        // email, note. Name, organization, postal, website and note rows are inserted even when
        // their fields are empty; fax is skipped when faxNo is empty, and phone or email rows are
        // skipped when their lists are empty.
        DLOG.i("%s [setAddressBook]", TAG)
        val values = ContentValues()
        //Androidの連絡帳エントリーを作成するにあたり、内部エントリーを作成する
        val rawContactUri = mContext.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values)
        // values is still empty when the raw contact is inserted, so this code sets no columns on
        // it; a null insert result makes the !! throw and nothing else is written.
        val rawContactId = ContentUris.parseId(rawContactUri!!)
        //連絡帳内のエントリー内容を追加するURIを作成する
        val dataUri = Uri.withAppendedPath(rawContactUri, ContactsContract.RawContacts.Data.CONTENT_DIRECTORY)
        // The same ContentValues is reused for every row, so clearing it before each row keeps the
        // previous kind's columns (for example FAMILY_NAME) out of the next insert.
        values.clear()
        //連絡帳エントリの識別子を設定する
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        //姓名情報を登録するフラグをセットする
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        //姓を登録する
        values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, response.addressUji)
        //名を登録する
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, response.addressNa)
        //カナ姓を登録する
        values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME, response.addressUjiKana)
        //カナ名を登録する
        values.put(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME, response.addressNaKana)
        // Rows inserted through Data.CONTENT_URI are linked to the new raw contact by the
        // RAW_CONTACT_ID put above.
        mContext.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)
        values.clear()
        //連絡帳エントリの識別子を設定する
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        //会社名情報を登録するフラグをセットする
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
        //会社名を登録する
        values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, response.companyName)
        //送信者役職を登録する
        values.put(ContactsContract.CommonDataKinds.Organization.TITLE, response.officialPosition)
        //送信者部門を登録する
        values.put(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, response.userGroup)
        mContext.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)
        values.clear()
        //連絡帳エントリの識別子を設定する
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        //郵便番号情報を登録するフラグをセットする
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
        //郵便番号を登録する
        values.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, response.addressNo)
        //所在地を登録する
        values.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, response.userAddress)
        mContext.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)
        values.clear()
        //連絡帳エントリの識別子を設定する
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        //ホームページ情報を登録するフラグをセットする
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
        //ホームページURLを登録する
        values.put(ContactsContract.CommonDataKinds.Website.URL, response.homepageUrl)
        mContext.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)

        //電話情報を登録する
        for (telNo in response.telNoList) {
            // Phone, fax and email rows go to dataUri, the new raw contact's data directory, so no
            // RAW_CONTACT_ID is put; the raw contact is taken from the URI path.
            values.clear()
            // Every number is stored as TYPE_COMPANY_MAIN, whatever its type was when read, so a
            // mobile number from getAddressBookList comes back as a company main number.
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN)
            //電話番号情報を登録するフラグをセットする
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            //電話番号を登録する
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, telNo)
            mContext.contentResolver.insert(dataUri, values)
        }

        //FAX情報を登録する
        if (!TextUtils.isEmpty(response.faxNo)) {
            values.clear()
            // The fax is always stored as TYPE_FAX_WORK, so a home fax read by getAddressBookList
            // returns as a work fax.
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
            //電話番号情報を登録するフラグをセットする
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            //FAX番号を登録する
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, response.faxNo)
            mContext.contentResolver.insert(dataUri, values)
        }


        //すべてのメールアドレスを登録する
        for (emailAddr in response.mailAddressList) {
            values.clear()
            //メールタイプを登録する
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
            //メールアドレス情報を登録するフラグをセットする
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            //E-Mailを登録する
            values.put(ContactsContract.CommonDataKinds.Email.DATA, emailAddr)
            mContext.contentResolver.insert(dataUri, values)
        }

        //アドレスの備考を登録する
        values.clear()
        //連絡帳エントリの識別子を設定する
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        //備考情報を登録するフラグをセットする
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
        //備考を登録する
        values.put(ContactsContract.CommonDataKinds.Note.NOTE, response.addressRemarks)
        mContext.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)
    }

    companion object {
        val TAG: String = AddressBookModel::class.java.simpleName
    }
}
