package com.android.custom.dianchang.widget.contact;

import android.content.Context;

import com.android.custom.dianchang.bean.Contact;
import com.android.custom.dianchang.bean.ContactOut;

import java.util.ArrayList;
import java.util.List;

/**
 * Static data for the contact list: the index bar letters and the server groups flattened.
 */
public final class DataSource {

    private DataSource() {
    }

    /** A to Z, then "#" for names the server files under no letter. */
    public static List<String> getIndexList() {
        List<String> list = new ArrayList<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            list.add(String.valueOf(c));
        }
        list.add("#");
        return list;
    }

    /** Every contact of the groups, in group order. */
    public static List<Contact> getContactsList(ArrayList<ContactOut> outList) {
        List<Contact> list = new ArrayList<>();
        if (outList != null) {
            for (ContactOut out : outList) {
                list.addAll(out.getContacts());
            }
        }
        return list;
    }

    /** The contacts as a new list (it is only logged). */
    public static List<Contact> getAreaCodeListBank(Context context, List<Contact> contacts) {
        return contacts == null ? new ArrayList<Contact>() : new ArrayList<>(contacts);
    }
}
