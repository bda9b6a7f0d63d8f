/*
 * Holds one advanced option; checkbox, textinput and description can be set but have no getters
 * here, so only name, type and select can be read back.
 */
package com.lorritix.autoapp.dataModel;

import java.util.List;

/**
 * One advanced option. type is "select" or "checkbox"; select holds the choices of a select.
 */
public class SearchOptions {
    private String name;
    private String checkbox;
    private String textinput;
    private String description;
    private String type;
    /**
     * Null unless set, so a caller should check it before listing choices.
     */
    private List<String> select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCheckbox(String checkbox) {
        this.checkbox = checkbox;
    }

    public void setTextinput(String textinput) {
        this.textinput = textinput;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getSelect() {
        return select;
    }

    public void setSelect(List<String> select) {
        this.select = select;
    }
}
