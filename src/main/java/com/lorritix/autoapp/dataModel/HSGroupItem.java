/*
 * State of one grid cell: its label and value, a selected flag, an attached object, and a normal
 * and a selected image, each given either by a resolved resource id or by a file name still to
 * resolve.
 */
package com.lorritix.autoapp.dataModel;

/**
 * One cell of a selection grid. emojiName is the text shown, emojiDesc the value kept (e.g. a
 * city id). A drawable id of 0 means not resolved yet from its file name.
 */
public class HSGroupItem {
    private int id;
    private String emojiName;
    private String emojiDesc;
    /**
     * False by default; each item keeps its own flag, so single-choice behaviour has to be
     * enforced by whoever clears the others.
     */
    private boolean selected;
    /**
     * Untyped payload attached by the caller; readers must know what they stored and cast it back.
     */
    private Object object;
    /**
     * Each id pairs with the file name field of the same state, normal or selected, so both halves
     * of a pair must be updated together.
     */
    private int drawable_nor_id;
    private int drawable_sel_id;
    private String drawable_nor_file_name;
    private String drawable_sel_file_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmojiName() {
        return emojiName;
    }

    public void setEmojiName(String emojiName) {
        this.emojiName = emojiName;
    }

    public String getEmojiDesc() {
        return emojiDesc;
    }

    public void setEmojiDesc(String emojiDesc) {
        this.emojiDesc = emojiDesc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public int getDrawable_nor_id() {
        return drawable_nor_id;
    }

    public void setDrawable_nor_id(int drawable_nor_id) {
        this.drawable_nor_id = drawable_nor_id;
    }

    public int getDrawable_sel_id() {
        return drawable_sel_id;
    }

    public void setDrawable_sel_id(int drawable_sel_id) {
        this.drawable_sel_id = drawable_sel_id;
    }

    public String getDrawable_nor_file_name() {
        return drawable_nor_file_name;
    }

    public void setDrawable_nor_file_name(String drawable_nor_file_name) {
        this.drawable_nor_file_name = drawable_nor_file_name;
    }

    public String getDrawable_sel_file_name() {
        return drawable_sel_file_name;
    }

    public void setDrawable_sel_file_name(String drawable_sel_file_name) {
        this.drawable_sel_file_name = drawable_sel_file_name;
    }
}
