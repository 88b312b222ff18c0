/*
 * Holds a mutable icon value and a title for one share entry.
 */
package com.brivatix.sqk.uilibrary.bean

class ShareItem(var icon:Int,var title:String) {
}
