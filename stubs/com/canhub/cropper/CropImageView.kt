// Stands in for the image cropper library (com.canhub.cropper): the crop shapes the app names.
package com.canhub.cropper

class CropImageView {
    enum class CropShape { RECTANGLE, OVAL }
}
