package com.dallatix.algawarning.compose.ComposableFragments

import androidx.activity.compose.BackHandler
import android.graphics.Color as AndroidColor
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.dallatix.algawarning.dataSource.PostViewModel
import com.dallatix.algawarning.compose.Dialogs.DoubleChooseDialog
import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Restore reads the list by position, so indexes 0, 1 and 2 must stay in the same order as in
 * save. The two Ints are wrapped back into new mutable states.
 */
val NewPostViewModelSaver = Saver<NewPostViewModel, List<Any>>(
    save = {
        listOf(it.postViewModel, it.state.value, it.colorChoosen.value)
    },
    restore = {
        NewPostViewModel(
            it[0] as PostViewModel,
            mutableStateOf(it[1] as Int),
            mutableStateOf(it[2] as Int),
        )
    }
)

@Composable
fun NewPost(online: Boolean, hasPermission: Boolean, exit: () -> Unit) {
    val navController = rememberNavController()
    val model = rememberNewPostState()
    val context = LocalContext.current
    var isToExit by remember { mutableStateOf(false) }

    NavHost(navController = navController, startDestination = "TakePhoto") {
        composable("TakePhoto") {
            InsertDataForNewPost(online, { model.launchCamera(context) }, exit)
        }
        composable("ColorChoose") {
            ChooseAlgaColor()
        }
    }

    BackHandler {
        // Each back press moves the state one step back and pops the matching route. Only the
        // first screen asks whether to leave.
        val curState = model.state.value
        // i primi due all'interno dei quali posso tornare indietro sono quelli di scelta colore e di inserimento immagine,
        // ed entrambi servono a chiudere la visuale camera per tornare alla pagina di inserimento immagine dell'alga
        if (curState == NewPostViewModel.COLOR_CHOOSEN) {
            model.state.value = NewPostViewModel.FIRST_IMAGE_TAKEN
            navController.popBackStack()
        }
        else if (curState == NewPostViewModel.FIRST_IMAGE_TAKEN) {
            model.state.value = NewPostViewModel.FIRST_IMAGE_NOT_YET_TAKEN
            navController.popBackStack()
        }

        // l'ultimo invece è l'inserimento immagine, e sono nella pagina principale della creazione post, quindi qui
        // voglio chiedere se è il caso di uscire
        else if (curState == NewPostViewModel.FIRST_IMAGE_NOT_YET_TAKEN) {
            isToExit = true
        }
    }

    /* DIALOG PER CONFERMA USCITA */
    if (isToExit) {
        val onOK = {
            CoroutineScope(Dispatchers.IO).launch {
                // imposto che la richiesta è stata soddisfatta così da non richiedere più l'esecuzione
                isToExit = false

                // isToExit is cleared before this pause, so the dialog is not shown again while
                // exit runs.
                delay(100)

                // simulo un onBackPressed causato dall'utente ma che è stato notificato in
                // automatico dal sistema
                ActivityProvider.activity!!.runOnUiThread {
                    exit()
                }
            }
            Unit
        }
        val onCancel = { isToExit = false }
        DoubleChooseDialog("Esci", "Rimani", "Sei sicuro di voler'uscire?", onOK, onCancel, 0)
    }

    model.Init(context) {
        // quando finisco la ricerca del centro possiamo chiedere all'utente di scegliere il colore dell'alga
        model.state.value = NewPostViewModel.FIRST_IMAGE_TAKEN
        // The state is set before the navigation, so a back press on ColorChoose finds
        // FIRST_IMAGE_TAKEN and pops one screen.
        ActivityProvider.activity!!.runOnUiThread {
            navController.navigate("ColorChoose")
        }
    }
}

/**
 * The model is rebuilt through NewPostViewModelSaver when saved state is restored.
 */
@Composable
fun rememberNewPostState(): NewPostViewModel = rememberSaveable(saver = NewPostViewModelSaver) { NewPostViewModel() }

/**
 * Lets the user pick the alga's colour among the counting colours; the chosen one is ringed.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ChooseAlgaColor() {
    val colors = listOf("#FF3B30", "#32C957", "#0314FF")
    var choosen by rememberSaveable { mutableStateOf(-1) }
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (i in colors.indices) {
            Surface(
                onClick = { choosen = i },
                modifier = Modifier.size(53.dp),
                shape = CircleShape,
                color = Color(AndroidColor.parseColor(colors[i])),
                border = if (i == choosen) BorderStroke(3.dp, Color.Black) else null
            ) {}
        }
    }
}
