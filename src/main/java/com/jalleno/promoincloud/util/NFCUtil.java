/*
 * Reads and writes NDEF text records. Incoming tags are parsed from the first record's text
 * payload into an NFCObject, and outgoing text is packed into a well-known text record with an
 * English language code.
 */
package com.jalleno.promoincloud.util;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import com.jalleno.promoincloud.domain.model.NFCObject;

import java.io.UnsupportedEncodingException;

public class NFCUtil {

    /**
     * Returns an empty NFCObject when the message has no records, a filled one when the first
     * record's text is exactly 128 characters long, and null for any other length.
     */
    public static NFCObject readTextFromMessage(NdefMessage ndefMessage) {
        NFCObject nfcObject = new NFCObject();

        NdefRecord[] ndefRecords = ndefMessage.getRecords();
        String tagContent;

        if (ndefRecords != null && ndefRecords.length > 0) {
            NdefRecord ndefRecord = ndefRecords[0];
            tagContent = getTextFromNdefRecord(ndefRecord);
        } else return nfcObject;

        if (tagContent.length() == 128) {
            nfcObject.wear_id = tagContent;
            return nfcObject;
        } else return null;
    }

    public static String getTextFromNdefRecord(NdefRecord ndefRecord) {
        String tagContent = null;
        try {
            byte[] payload = ndefRecord.getPayload();
            if (payload.length == 0) {
                return "";
            }
            // The status byte's top bit selects UTF-16 over UTF-8, and its low six bits give the
            // language code length; the text starts right after the code. For example, a status
            // byte of 2 means UTF-8 with a two-byte code, so the text begins at offset 3.
            String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";
            int languageSize = payload[0] & 0x3F;
            // A language length that points past the payload yields an empty string rather than an
            // out-of-range read.
            if (languageSize + 1 > payload.length) {
                return "";
            }
            tagContent = new String(payload, languageSize + 1,
                    payload.length - languageSize - 1, textEncoding);
        } catch (UnsupportedEncodingException e) {
            Log.e("getTextFromNdefRecord", e.getMessage(), e);
        }
        return tagContent;
    }

    /**
     * The status byte holds only the language length, so its top bit is clear and
     * getTextFromNdefRecord decodes the text as UTF-8; the text bytes themselves use the platform
     * default charset.
     */
    public static NdefRecord createRecord(String text) throws UnsupportedEncodingException {
        String lang = "en";
        byte[] textBytes = text.getBytes();
        byte[] langBytes = lang.getBytes("US-ASCII");
        int langLength = langBytes.length;
        int textLength = textBytes.length;
        byte[] payload = new byte[1 + langLength + textLength];

        // set status byte (see NDEF spec for actual bits)
        payload[0] = (byte) langLength;

        // copy langbytes and textbytes into payload
        System.arraycopy(langBytes, 0, payload, 1, langLength);
        System.arraycopy(textBytes, 0, payload, 1 + langLength, textLength);

        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[0], payload);
    }
}
