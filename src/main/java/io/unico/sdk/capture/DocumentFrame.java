/*
 * Chooses, from a document type id, the frame drawable shown in an ImageView and the instruction
 * text shown with it. Both methods test the id against DocumentType ids in turn, and fall back to
 * a generic frame or a no-document text when nothing matches.
 */
package io.unico.sdk.capture;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.onboarding.types.DocumentType;

/** Shows the frame and the instruction that fit the document type being captured. */
public class DocumentFrame {

    /** Puts the frame of docType into mask and returns its drawable id. */
    public static int setDocumentFrame(ImageView mask, int docType) {
        // CNH and both of its sides share one frame, and the two RG sides share another. Every
        // other id, unknown ones included, gets the generic frame.
        int frame;
        if (docType == DocumentType.CNH.getId() || docType == DocumentType.CNH_FRENTE.getId()
                || docType == DocumentType.CNH_VERSO.getId()) {
            frame = R.drawable.frame_document_cnh;
        } else if (docType == DocumentType.RG_FRENTE.getId() || docType == DocumentType.RG_VERSO.getId()) {
            frame = R.drawable.frame_document_rg;
        } else if (docType == DocumentType.CPF.getId()) {
            frame = R.drawable.frame_document_cpf;
        } else {
            frame = R.drawable.frame_document;
        }
        mask.setImageResource(frame);
        // The chosen drawable id is returned so the caller knows which frame was set.
        return frame;
    }

    /** Shows the host's own text when it gave one, else the instruction for docType. */
    public static void setDocumentText(TextView status, int docType, String customText) {
        // TextUtils.isEmpty is true for null as well as for empty text, so both fall through to
        // the built-in instruction.
        if (!TextUtils.isEmpty(customText)) {
            status.setText(customText);
            return;
        }
        int text;
        // Unlike the frames, each CNH and RG side has its own text, and plain CNH has one separate
        // from its front and back.
        if (docType == DocumentType.CNH.getId()) {
            text = R.string.document_text_cnh;
        } else if (docType == DocumentType.CNH_FRENTE.getId()) {
            text = R.string.document_text_cnh_front;
        } else if (docType == DocumentType.CNH_VERSO.getId()) {
            text = R.string.document_text_cnh_back;
        } else if (docType == DocumentType.RG_FRENTE.getId()) {
            text = R.string.document_text_rg_front;
        } else if (docType == DocumentType.RG_VERSO.getId()) {
            text = R.string.document_text_rg_back;
        } else if (docType == DocumentType.CPF.getId()) {
            text = R.string.document_text_cpf;
        } else {
            text = R.string.document_text_none;
        }
        status.setText(text);
    }
}
