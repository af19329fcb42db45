/*
 * Declares one callback that receives a photo as a Base64-encoded string.
 */
package ru.bratanor.dublon.domain.ui.camera

interface CameraAction {
    fun processPhoto(photoBase64: String)
}
