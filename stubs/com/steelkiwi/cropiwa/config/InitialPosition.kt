/*
 * Stand-in for com.steelkiwi.cropiwa.config.InitialPosition (CropIwa is not served), written from
 * the app's callers: where the image starts under the crop frame. CENTER_CROP: centred on the
 * frame and scaled so that it just covers it.
 */
package com.steelkiwi.cropiwa.config

/**
 * Only CENTER_CROP; CropIwa also offers CENTER_INSIDE.
 */
enum class InitialPosition {
    CENTER_CROP
}
