package com.bumptech.glide

import android.graphics.Bitmap
import android.graphics.Color
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.settings.ItemSpec
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/**
 * The app's QR renderer and confirm sheet (kept under their shrunk names): [r] draws [text] as a
 * black-on-white QR bitmap; [f0] asks to confirm a costly step.
 */
object e_2 {
    /** Shows [spec] (what the step costs, what is kept); its confirm button runs [onConfirm]. */
    @JvmStatic
    fun f0(fragment: Fragment, spec: ItemSpec, onConfirm: () -> Unit) {
        val message = listOfNotNull(spec.cost, spec.kept).joinToString("\n\n")
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(spec.title)
            .setMessage(message)
            .setPositiveButton(spec.confirmLabel) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    @JvmStatic
    fun r(text: String, hints: Map<EncodeHintType, Any>): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512, hints)
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
