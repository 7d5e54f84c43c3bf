/*
 * Holds the cart's contents as a mutable list of Products.
 */
package com.calneno.model

import java.util.ArrayList

class CartModel(var cartItems : ArrayList<Products>)
