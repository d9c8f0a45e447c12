package app.ui

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.geometry.Size

/** Intrinsic size of this drawable, or [Size.Unspecified] when either dimension is unknown. */
fun Drawable.getIntrinsicSize(): Size = computeIntrinsicSize(this)

/** Handler on the main looper, created on first use. */
val mainHandler: Handler get() = resolveMainHandler()

private fun computeIntrinsicSize(d: Drawable): Size =
    if (d.intrinsicWidth >= 0 && d.intrinsicHeight >= 0)
        Size(d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
    else
        Size.Unspecified

private fun resolveMainHandler(): Handler = mainHandlerLazy.value

/**
 * Built once on the first read of mainHandler, without locking.
 */
private val mainHandlerLazy = lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }
