/*
 * Maps a numeric document type id, matched against DocumentType ids, to the frame drawable and
 * instruction text shown while a document is captured.
 */
package io.unico.sdk.capture

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privora.acessobio_android.R
import com.privora.acessobio_android.onboarding.types.DocumentType

object DocumentViews {
    /**
     * Returns the chosen drawable id, or 0 for an unknown type. The view is made visible in both
     * cases, so an unknown type shows whatever image the view already held.
     */
    @JvmStatic
    fun setDocumentFrame(view: ImageView, documentType: Int): Int {
        // Set document frame
        val frameResource = when (documentType) {
            DocumentType.RG_FRENTE.id -> R.drawable.frame_rg_frente
            DocumentType.RG_VERSO.id -> R.drawable.frame_rg_verso
            DocumentType.CNH.id -> R.drawable.frame_cnh
            DocumentType.CNH_FRENTE.id -> R.drawable.frame_cnh_frente
            DocumentType.CNH_VERSO.id -> R.drawable.frame_cnh_verso
            DocumentType.CPF.id -> R.drawable.frame_cpf
            else -> 0
        }
        if (frameResource != 0) {
            view.setImageResource(frameResource)
        }
        view.visibility = View.VISIBLE
        return frameResource
    }

    /**
     * Text chosen from documentType is applied first, and a non-empty documentTitle then overrides
     * it. An id matching no branch leaves the view's previous text unless a title is supplied.
     */
    @JvmStatic
    fun setDocumentText(textView: TextView, documentType: Int, documentTitle: String?) {
        // Set document text
        when (documentType) {
            DocumentType.RG_FRENTE.id -> {
                textView.setText(R.string.str_centralize_rg_frente)
            }
            DocumentType.RG_VERSO.id -> {
                textView.setText(R.string.str_centralize_rg_verso)
            }
            DocumentType.CNH.id -> {
                textView.setText(R.string.str_centralize_cnh)
            }
            DocumentType.CNH_FRENTE.id -> {
                textView.setText(R.string.str_centralize_cnh_frente)
            }
            DocumentType.CNH_VERSO.id -> {
                textView.setText(R.string.str_centralize_cnh_verso)
            }
            DocumentType.CPF.id -> {
                textView.setText(R.string.str_centralize_cpf)
            }
            DocumentType.NONE.id -> {
                textView.setText(R.string.str_generic_type)
            }
        }
        if (!documentTitle.isNullOrEmpty()) {
            textView.text = documentTitle
        }
    }
}
