/*
 * Holds a nickname check result: checkResult defaults to -1 and suggestList to null.
 */
package com.jalvebex.chudian.bean

data class NicknameCheck(val checkResult:Int=-1,val suggestList:List<String>?=null)
