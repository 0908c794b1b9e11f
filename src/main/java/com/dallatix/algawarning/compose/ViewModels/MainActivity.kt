package com.dallatix.algawarning.compose.ViewModels

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import com.dallatix.algawarning.compose.ComposableActivities.MainNavigator
import com.dallatix.algawarning.compose.ui.theme.FinalStateTestTheme

@ExperimentalMaterialApi
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass must finish its own setup before this activity sets its content.
        super.onCreate(savedInstanceState)
        //setContent{}: Allows us to use all the functionality of compose for this activity.
        setContent {
            // The theme wraps everything so that MaterialTheme.colors inside it resolves to this
            // app theme.
            FinalStateTestTheme {
                // A surface container using the 'background' color from the theme
                Surface(
                    modifier = Modifier
                        .fillMaxSize(),
                    color = MaterialTheme.colors.background
                )
                {
                    // The labelled this@MainActivity makes it explicit that the activity itself is
                    // passed.
                    MainNavigator(this@MainActivity)
                }
            }
        }
    }

}
