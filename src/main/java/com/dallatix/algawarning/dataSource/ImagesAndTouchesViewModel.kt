package com.dallatix.algawarning.dataSource

import java.io.Serializable

/**
 * Pairs an image path with its touch count, both serialized together.
 */
class ImagesAndTouchesViewModel(string: String, number: Int) :
    Serializable {
    var imgpath: String = string
    var touchNumber: Int = number
}
