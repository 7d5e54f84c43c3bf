/*
 * Pairs an opening-balance amount with its balance type.
 */
package com.calneno.model

import java.io.Serializable

class WalletStatementBalance(var OPBal:Double, var BalanceType:String): Serializable {
}
