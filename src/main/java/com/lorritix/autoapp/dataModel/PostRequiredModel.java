/*
 * Stores one Integer per car listing attribute, most under the same names as PostCarEntity fields.
 * car_make, car_model, car_taxonomies and car_adv_desc have no same-named field there. Every
 * accessor reads or writes its field unchanged, so the class gives the numbers no meaning and
 * checks no range. Each value is null until set, and unboxing a null one into an int throws
 * NullPointerException.
 */
package com.lorritix.autoapp.dataModel;

public class PostRequiredModel {

    //汽车各属性是否必须
    //汽车信息 状况
    private Integer car_state;
    //引擎大小
    private Integer car_engine_size;
    //汽车型号
    private Integer car_make;
    //汽车型号2
    private Integer car_model;
    /**
     * One Integer, even though the PostCarEntity field of the same name is a list of strings.
     */
    private Integer car_carlocation;
    //汽车年份
    private Integer car_year;
    //汽车公里数
    private Integer car_mileage;
    //传动系统
    private Integer car_transmission;
    //燃料
    private Integer car_fuel_type;
    //车形
    private Integer car_body;
    //车门数量
    private Integer car_doors_count;
    //车主人数
    private Integer car_owner_number;
    //VIN码
    private Integer car_vin;
    //外观颜色
    private Integer car_exterior_color;
    //内饰颜色
    private Integer car_interrior_color;
    //汽车价格
    private Integer car_price;
    //引擎附加信息
    private Integer car_engine_additional;

    //类别
    private Integer car_taxonomies;
    //描述
    private Integer car_adv_desc;

    /**
     * Getters return the boxed value, so callers must handle null before comparing it to a number.
     */
    public Integer getCar_adv_desc() {
        return car_adv_desc;
    }

    public void setCar_adv_desc(Integer car_adv_desc) {
        this.car_adv_desc = car_adv_desc;
    }

    public Integer getCar_body() {
        return car_body;
    }

    public void setCar_body(Integer car_body) {
        this.car_body = car_body;
    }

    public Integer getCar_carlocation() {
        return car_carlocation;
    }

    /**
     * Setters accept null, which returns the field to its unset state.
     */
    public void setCar_carlocation(Integer car_carlocation) {
        this.car_carlocation = car_carlocation;
    }

    public Integer getCar_doors_count() {
        return car_doors_count;
    }

    public void setCar_doors_count(Integer car_doors_count) {
        this.car_doors_count = car_doors_count;
    }

    public Integer getCar_engine_additional() {
        return car_engine_additional;
    }

    public void setCar_engine_additional(Integer car_engine_additional) {
        this.car_engine_additional = car_engine_additional;
    }

    public Integer getCar_engine_size() {
        return car_engine_size;
    }

    public void setCar_engine_size(Integer car_engine_size) {
        this.car_engine_size = car_engine_size;
    }

    public Integer getCar_exterior_color() {
        return car_exterior_color;
    }

    public void setCar_exterior_color(Integer car_exterior_color) {
        this.car_exterior_color = car_exterior_color;
    }

    public Integer getCar_fuel_type() {
        return car_fuel_type;
    }

    public void setCar_fuel_type(Integer car_fuel_type) {
        this.car_fuel_type = car_fuel_type;
    }

    public Integer getCar_interrior_color() {
        return car_interrior_color;
    }

    public void setCar_interrior_color(Integer car_interrior_color) {
        this.car_interrior_color = car_interrior_color;
    }

    /**
     * Compare these values with equals, not ==, since two Integer objects holding the same number
     * can be different references.
     */
    public Integer getCar_mileage() {
        return car_mileage;
    }

    public void setCar_mileage(Integer car_mileage) {
        this.car_mileage = car_mileage;
    }

    public Integer getCar_model() {
        return car_model;
    }

    public void setCar_model(Integer car_model) {
        this.car_model = car_model;
    }

    public Integer getCar_owner_number() {
        return car_owner_number;
    }

    public void setCar_owner_number(Integer car_owner_number) {
        this.car_owner_number = car_owner_number;
    }

    public Integer getCar_state() {
        return car_state;
    }

    public void setCar_state(Integer car_state) {
        this.car_state = car_state;
    }

    /**
     * car_taxonomies and car_adv_desc sit beside the car attributes and use the same Integer
     * storage.
     */
    public Integer getCar_taxonomies() {
        return car_taxonomies;
    }

    public void setCar_taxonomies(Integer car_taxonomies) {
        this.car_taxonomies = car_taxonomies;
    }

    public Integer getCar_transmission() {
        return car_transmission;
    }

    public void setCar_transmission(Integer car_transmission) {
        this.car_transmission = car_transmission;
    }

    public Integer getCar_vin() {
        return car_vin;
    }

    public void setCar_vin(Integer car_vin) {
        this.car_vin = car_vin;
    }

    public Integer getCar_year() {
        return car_year;
    }

    public void setCar_year(Integer car_year) {
        this.car_year = car_year;
    }

    /**
     * Held as an Integer here, while PostCarEntity keeps its price as a string; the two are
     * separate fields with no conversion between them.
     */
    public Integer getCar_price() {
        return car_price;
    }

    public void setCar_price(Integer car_price) {
        this.car_price = car_price;
    }

    public Integer getCar_make() {
        return car_make;
    }

    /**
     * car_make has no field in PostCarEntity, and nothing in these classes links it to
     * carproducer.
     */
    public void setCar_make(Integer car_make) {
        this.car_make = car_make;
    }
}
