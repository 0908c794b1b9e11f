/*
 * Pairs a mutable image path with a touch count in a Serializable holder.
 */
package com.dallatix.algawarning.dataSource

import java.io.Serializable

class ImagesAndTouchesViewModel(imagePath: String, touchCount: Int) :
    Serializable {
    var imgpath: String = imagePath
    var touchNumber: Int = touchCount
}
