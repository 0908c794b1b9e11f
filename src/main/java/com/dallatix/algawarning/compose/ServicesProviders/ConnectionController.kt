/*
 * Tracks whether any network is connected and publishes the result in connectionState, which
 * starts as false. A connectivity broadcast receiver recomputes the flag on each broadcast. create
 * or run registers it on ActivityProvider.activity, and dismiss removes it. run also computes the
 * flag at once and drops any pending posts of itself from handler. Each of these throws unless
 * ActivityProvider.activity is set first.
 */
package com.dallatix.algawarning.compose.ServicesProviders

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow

object ConnectionController : Runnable{
    val connectionState = MutableStateFlow(false)
    var handler=Handler()
    var job = CoroutineScope(Dispatchers.IO)


    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            connectionState.value= checkConnection(ActivityProvider.activity!!)
        }
    }

    fun create(context: Context){
        ActivityProvider.activity!!.registerReceiver(
            receiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )


    }
    fun dismiss(){
        ActivityProvider.activity!!.unregisterReceiver(receiver)

    }
    /**
     * Returns true at the first reported network that is connected; an empty list gives false.
     */
    fun checkConnection(context: Context):Boolean{
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val arrayNetwork: Array<NetworkInfo> = connectivityManager.allNetworkInfo

        var isConnected=false
        for(info in arrayNetwork){
            if(info.isConnected){
                isConnected=true
                break
            }
        }
        return isConnected
    }

    override fun run() {
        ActivityProvider.activity!!.registerReceiver(
            receiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )

        handler.removeCallbacks(this)
        connectionState.value=checkConnection(ActivityProvider.activity!!)
    }
}
