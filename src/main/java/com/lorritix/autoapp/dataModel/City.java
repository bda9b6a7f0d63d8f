/*
 * Plain holder of three string fields that Android can flatten into a Parcel and rebuild; CREATOR
 * reads back in the same field order that writeToParcel writes, so the two must change together.
 */
package com.lorritix.autoapp.dataModel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country, province or city of the search options; parent_id links each level to the one
 * above, "0" for a country. Parcelable, as it travels in an Intent.
 */
public class City implements Parcelable {
    private String id;
    private String name;
    private String parent_id;

    /**
     * Android looks up this static field by name to rebuild a City on the receiving side.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {

        @Override
        public City createFromParcel(Parcel source) {
            // Reads id, name, parent_id in the order writeToParcel wrote them; a null field
            // written with writeString comes back null.
            City city = new City();
            city.setId(source.readString());
            city.setName(source.readString());
            city.setParent_id(source.readString());
            return city;
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(parent_id);
    }
}
