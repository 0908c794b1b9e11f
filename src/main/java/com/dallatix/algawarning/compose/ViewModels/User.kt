/*
 * Immutable holder for a user's name, email, password, birth date and id fields.
 */
package com.dallatix.algawarning.compose.ViewModels

class User (
    val Name:String = "",
    val Surname:String = "",
    val Email:String = "",
    val Password:String = "",
    val BornDate:String = "",
    val Id:String = ""
){
}
