/*
 * Runs a callback when a PreviewView attaches to a window, then unregisters itself so the callback
 * fires once.
 */
package net.talriria.face.iad.capture.internal

import android.view.View
import androidx.camera.view.PreviewView

internal class AttachedCallbackListener(val onViewAttachedToWindow: () -> Unit) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(view: View) {
        this.onViewAttachedToWindow.invoke()
        (view as PreviewView).removeOnAttachStateChangeListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) = Unit
}
