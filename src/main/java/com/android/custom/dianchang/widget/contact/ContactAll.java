/*
 * Holds one row of the grouped contact list, filled through its setters. getItemType returns the
 * same type field that setType stores, so the multi-type adapter picks the header or contact
 * layout straight from it.
 */
package com.android.custom.dianchang.widget.contact;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the grouped contact list: a header (type 0) carrying the index letter, or a contact
 * (type 1). The type is the adapter's item type.
 */
public class ContactAll implements MultiItemEntity {

    private String id;
    private String index;
    private String mobile;
    private String name;
    private String photo;
    private String email;
    /**
     * Defaults to 0 until setType is called, so a row built without it is read as a header.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
