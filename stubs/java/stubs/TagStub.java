/*
 * Stand-in for an NFC tag, a device that can't be had here. It plays the NFC service's side of one
 * tag (android.nfc.INfcTag) holding an NDEF message in memory, its max size, its writable or
 * read-only state and whether it can be made read-only, behind a real android.nfc.Tag, so that
 * the app's Ndef, NdefFormatable, NfcA and MifareUltralight calls reach it through the real
 * android.nfc classes. tap() gives the intent the NFC service delivers when the tag is tapped.
 */
package stubs;

import android.content.Intent;
import android.net.Uri;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Parcelable;

public class TagStub extends INfcTag.Default {
    static final int NFC_A = 1, NDEF = 6, NDEF_FORMATABLE = 7; // android.nfc.tech.TagTechnology codes
    static final int SUCCESS = 0, ERROR_IO = -1, ERROR_READ_ONLY = -8; // android.nfc.ErrorCodes

    public final byte[] id;
    public NdefMessage message;
    public int maxSize;
    public boolean writable = true;
    public boolean canMakeReadOnly = true;
    public boolean formatted;

    /** An NDEF-formatted tag holding message (null for none), of maxSize bytes. */
    public TagStub(byte[] id, NdefMessage message, int maxSize) {
        this.id = id;
        this.message = message;
        this.maxSize = maxSize;
        this.formatted = true;
    }

    /** A blank tag that is NdefFormatable but holds no NDEF yet. */
    public static TagStub blank(byte[] id, int maxSize) {
        TagStub t = new TagStub(id, null, maxSize);
        t.formatted = false;
        return t;
    }

    /** A real Tag over this stand-in; connected to Ndef (or NdefFormatable when blank) ahead. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x00);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
        Bundle second = new Bundle();
        if (formatted) {
            second.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
            second.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
            second.putInt(Ndef.EXTRA_NDEF_CARDSTATE,
                    writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
            second.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        }
        int tech = formatted ? NDEF : NDEF_FORMATABLE;
        Tag tag = new Tag(id, new int[] {NFC_A, tech}, new Bundle[] {nfcA, second}, 1, 0, this);
        tag.setConnectedTechnology(tech);
        return tag;
    }

    /** The foreground-dispatch intent of a tap (RowActivity, WriteActivity). */
    public Intent tap() {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag());
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message});
        }
        return intent;
    }

    /** The NDEF_DISCOVERED intent the phone starts NfcClass with for a tag holding this URI. */
    public static Intent ndefDiscovered(String uri) {
        NdefMessage msg = new NdefMessage(new NdefRecord[] {NdefRecord.createUri(uri)});
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(uri));
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {msg});
        return intent;
    }

    /**
     * Here every tag is present and up to date, and connect and reconnect succeed for any handle
     * and technology. Android's NFC service checks the tag in the field and can report it lost or
     * the technology unsupported.
     */
    @Override public boolean isTagUpToDate(long cookie) { return true; }
    @Override public boolean isPresent(int handle) { return true; }
    @Override public int connect(int handle, int technology) { return SUCCESS; }
    @Override public int reconnect(int handle) { return SUCCESS; }
    @Override public boolean isNdef(int handle) { return formatted; }
    @Override public NdefMessage ndefRead(int handle) { return message; }
    @Override public boolean ndefIsWritable(int handle) { return writable; }
    @Override public boolean canMakeReadOnly(int ndefType) { return canMakeReadOnly; }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        if (!writable) return ERROR_READ_ONLY;
        if (msg.toByteArray().length > maxSize) return ERROR_IO;
        message = msg;
        return SUCCESS;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        if (!canMakeReadOnly) return ERROR_IO;
        writable = false;
        return SUCCESS;
    }

    /**
     * Here the key is ignored, formatting always succeeds and message is left as it was. On a
     * device, formatting goes through the tag and can fail.
     */
    @Override
    public int formatNdef(int handle, byte[] key) {
        formatted = true;
        return SUCCESS;
    }
}
