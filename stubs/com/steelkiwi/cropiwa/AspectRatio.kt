/*
 * Stand-in for com.steelkiwi.cropiwa.AspectRatio (the CropIwa library is not served by any
 * registry), written from the app's callers: the width:height ratio of the crop frame.
 */
package com.steelkiwi.cropiwa

class AspectRatio(val width: Int, val height: Int)
