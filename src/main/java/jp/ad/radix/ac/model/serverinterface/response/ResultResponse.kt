/*
 * Serializable open base whose status code, result, message and response data other responses
 * inherit.
 */
package jp.ad.radix.ac.model.serverinterface.response

import java.io.Serializable

open class ResultResponse(
    var statusCode: Int = 0,
    var result: String = "",
    var message: String = "",
    var responseData: String = ""
) : Serializable
