/*
 * Holds the four string fields of a token reply, including error and expiry.
 */
package com.calneno.model

data class AccessTokenData(
        val error          : String,
        val access_token   : String,
        val token_type     : String,
        val expires_in     : String
)
