/*
 * Draws the login screen on a MainGreen scaffold: email and password fields, a toggle that shows
 * the password, the shared login controls and a Google sign-in button. One LoginState, held with
 * rememberSaveable through loginSaver, is what every field reads and writes. The errors it reports
 * appear as snackbars through the scaffold's host state. state.Init wires the Google launcher to
 * finished, and the Google button starts that launcher.
 */
package com.dallatix.algawarning.compose.ComposableActivities

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import com.dallatix.algawarning.R
import com.dallatix.algawarning.compose.ui.theme.MainGreen

/**
 * Email and password are kept through recreation; the error counter and message start again.
 */
val loginSaver = Saver<LoginState, List<Any>>(save = LoginSaverSave, restore = LoginSaverRestore)

/**
 * A Surface with an onClick is experimental in Material, hence the opt-in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun Login(finished: () -> Unit) {
    val context = LocalContext.current
    // On first composition LoginStateFactory builds the state; after recreation loginSaver
    // restores it instead and the factory is not called.
    val state = rememberSaveable(saver = loginSaver, init = LoginStateFactory)
    // The snackbar host lives in this scaffold state, which the error effect below uses to show
    // messages.
    val scaffoldState = rememberScaffoldState()

    // Registers the Google sign-in launcher; a RESULT_OK stores the login and calls finished.
    state.Init(context, finished)

    // A new message shows at once; the same message again bumps errorRepeatCount, which shows it
    // again.
    LaunchedEffect(state.errorMessage.value, state.errorRepeatCount.value) {
        // An empty message shows nothing. A key change cancels the previous effect, and a
        // cancelled showSnackbar dismisses its snackbar, so clearing the message ends any snackbar
        // on screen.
        if (state.errorMessage.value.isNotEmpty()) {
            scaffoldState.snackbarHostState.showSnackbar(state.errorMessage.value)
        }
    }

    // Read here because stringResource is composable and the semantics block below is not.
    val googleLabel = stringResource(R.string.login_google)
    // One colour set for both fields keeps text, cursor, borders, labels and the eye icon white on
    // the green background.
    val fieldColors = TextFieldDefaults.outlinedTextFieldColors(
        textColor = Color.White,
        cursorColor = Color.White,
        focusedBorderColor = Color.White,
        unfocusedBorderColor = Color.White,
        focusedLabelColor = Color.White,
        unfocusedLabelColor = Color.White,
        trailingIconColor = Color.White
    )
    // padding is the space the scaffold reserves; applying it to the column keeps the fields clear
    // of it.
    Scaffold(scaffoldState = scaffoldState, backgroundColor = MainGreen) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each keystroke writes the saveable state, so the typed email survives recreation.
            OutlinedTextField(
                value = state.email.value,
                onValueChange = { state.email.value = it },
                label = { Text(stringResource(R.string.login_email)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                colors = fieldColors
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The field always holds the real password; only the way it is drawn changes with
            // passwordVisible.
            OutlinedTextField(
                value = state.password.value,
                onValueChange = { state.password.value = it },
                label = { Text(stringResource(R.string.login_password)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                visualTransformation = if (state.passwordVisible.value) VisualTransformation.None
                else PasswordVisualTransformation(),
                trailingIcon = {
                    IconButton(onClick = { state.passwordVisible.value = !state.passwordVisible.value }) {
                        // The icon shows what a tap will do: VisibilityOff while the password is
                        // shown, Visibility while it is hidden.
                        Icon(
                            imageVector = if (state.passwordVisible.value) Icons.Filled.VisibilityOff
                            else Icons.Filled.Visibility,
                            contentDescription = stringResource(R.string.login_show_password)
                        )
                    }
                },
                colors = fieldColors
            )
            Spacer(modifier = Modifier.height(26.dp))
            // Shares this state instance with the fields above.
            LoginConstraintContent(context, state)
            Spacer(modifier = Modifier.height(16.dp))
            // The Google button: its content is the centred Google logo.
            Surface(
                onClick = { state.launchGoogleSignIn() },
                modifier = Modifier
                    .height(53.dp)
                    .width(150.dp)
                    .semantics { contentDescription = googleLabel },
                shape = RoundedCornerShape(10.dp),
                color = Color.White,
                border = BorderStroke(1.dp, Color.White),
                content = ComposableSingletons.Login.googleLogo
            )
        }
    }
}
