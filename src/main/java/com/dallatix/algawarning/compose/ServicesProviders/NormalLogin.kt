package com.dallatix.algawarning.compose.ServicesProviders

import com.dallatix.algawarning.compose.ViewModels.User

/**
 * Reports whether a User is held in memory and what its Id is; call checkId only after isUserSaved
 * returns true.
 */
object NormalLogin {
    private var user : User? = null

    fun isUserSaved() : Boolean{
        return user != null
    }
    fun checkId(): String {
        return user!!.Id
    }
}
