package com.calneno.model

import java.util.LinkedList

/**
 * ItemGroups is a LinkedList, so indexed get(i) walks the list and costs O(i).
 */
class NewArrivalsBrandModel(var ResultCode: Int, var ResultMsg: String, var ItemGroups: LinkedList<NewArrivalsBrand>)
