/*
 * Draws the main button's text, read from the page state and styled with the h4 typography of the
 * current activity.
 */
package com.example.Alga.ComposableFragments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.dallatix.algawarning.compose.ServicesProviders.ActivityProvider

/**
 * Текст основной кнопки
 */
@Composable
fun RowScope.ButtonLabel(state:MainPageState) {
        val text = state.textForButton
        // Throws a NullPointerException when ActivityProvider holds no activity at composition
        // time.
        val currentActivity = ActivityProvider.activity!!
        Text(text=text,style=currentActivity.typography.h4)
}
