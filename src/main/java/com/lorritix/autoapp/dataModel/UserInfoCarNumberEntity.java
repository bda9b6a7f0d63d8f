/*
 * Holds four counts as boxed Integers with no logic. Nothing here checks that the counts stay
 * within the matching maximum fields.
 */
package com.lorritix.autoapp.dataModel;

public class UserInfoCarNumberEntity {
    /**
     * Any of these is null until set, and unboxing a null Integer into an int throws
     * NullPointerException. Check for null first.
     */
    private Integer featured_cars_number;
    private Integer owned_cars_number;
    private Integer user_cars_max_number;
    private Integer user_featured_cars_max_number;

    public Integer getFeatured_cars_number() {
        return featured_cars_number;
    }

    public void setFeatured_cars_number(Integer featured_cars_number) {
        this.featured_cars_number = featured_cars_number;
    }

    public Integer getOwned_cars_number() {
        return owned_cars_number;
    }

    public void setOwned_cars_number(Integer owned_cars_number) {
        this.owned_cars_number = owned_cars_number;
    }

    public Integer getUser_cars_max_number() {
        return user_cars_max_number;
    }

    public void setUser_cars_max_number(Integer user_cars_max_number) {
        this.user_cars_max_number = user_cars_max_number;
    }

    public Integer getUser_featured_cars_max_number() {
        return user_featured_cars_max_number;
    }

    public void setUser_featured_cars_max_number(Integer user_featured_cars_max_number) {
        this.user_featured_cars_max_number = user_featured_cars_max_number;
    }
}
