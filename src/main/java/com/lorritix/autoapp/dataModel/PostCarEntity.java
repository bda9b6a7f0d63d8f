/*
 * Mutable holder for the data of a car listing being posted: title, description and cover image,
 * one field per car attribute, six string maps of grouped key-value details, video links, a photo
 * set hash and a list of photo entries. Each accessor reads or writes its field directly, with no
 * validation, conversion or copying, so lists and maps are shared with whoever passed them in.
 * Boxed Integer fields start as null and the two boolean fields start as false until a setter
 * runs.
 */
package com.lorritix.autoapp.dataModel;

import java.util.List;
import java.util.Map;

public class PostCarEntity {

    /**
     * Boxed, so an unassigned id reads as null rather than 0, and unboxing it into an int then
     * throws NullPointerException.
     */
    private Integer postId;
    private String post_title;
    private String desc;
    private String car_cover_image;

    //汽车状况
    private String car_state;
    //汽车是否已使用
    private String car_is_used;
    //汽车引擎大小
    private String car_engine_size;
    //汽车型号
    private List<Integer> carproducer;
    //汽车 价格
    private String car_price;
    //汽车 年份
    private String car_year;
    //汽车 公里数
    private String car_mileage;
    //汽车 传送方式
    private String car_transmission;
    //燃料
    private String car_fuel_type;
    //外观
    private String car_body;
    //VIN码
    private String car_vin;
    //门数量
    private Integer car_doors_count;
    //内饰颜色
    private String car_interrior_color;
    //外观颜色
    private String car_exterior_color;

    //是否填好了汽车详情
    private boolean isDetailComplete;

    //车的其他属性
    //汽车 引擎附加信息
    private String car_engine_additional;
    //汽车 车主人数
    private Integer car_owner_number;
    //汽车 高级项目
    private String tmm_advanced;
    /**
     * Stored as a list of strings, unlike the single value most other car fields hold.
     */
    private List<String> car_carlocation;

    //基本信息Key-Value
    private Map<String, String> General;
    //外观Key-Value
    private Map<String, String> bodyexterior;
    //动力系统Key-Value
    private Map<String, String> Powertrain;
    //悬架Key-Value
    private Map<String, String> suspension;
    //安全Key-Value
    private Map<String, String> safety;
    //照明&仪器仪表Key-Value
    private Map<String, String> lightinginstrumentation;

    //图片/视频
    private List<String> cars_videos;
    /**
     * PostCarPhotoEntity carries a field of the same name; nothing in either class keeps the two
     * values in step.
     */
    private String photo_set_hash;

    //是否同意隐私条例
    private boolean isAgree;

    /**
     * Photo entries for this listing, each with its own path, URL and upload marker; null until
     * setPhotoArr is called.
     */
    private List<PostCarPhotoEntity> photoArr;

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCar_cover_image() {
        return car_cover_image;
    }

    public void setCar_cover_image(String car_cover_image) {
        this.car_cover_image = car_cover_image;
    }

    /**
     * Returns the stored list itself, so adding to it changes this entity.
     */
    public List<String> getCar_carlocation() {
        return car_carlocation;
    }

    public void setCar_carlocation(List<String> car_carlocation) {
        this.car_carlocation = car_carlocation;
    }

    public List<String> getCars_videos() {
        return cars_videos;
    }

    public void setCars_videos(List<String> cars_videos) {
        this.cars_videos = cars_videos;
    }

    public String getPhoto_set_hash() {
        return photo_set_hash;
    }

    public void setPhoto_set_hash(String photo_set_hash) {
        this.photo_set_hash = photo_set_hash;
    }

    public String getCar_state() {
        return car_state;
    }

    public void setCar_state(String car_state) {
        this.car_state = car_state;
    }

    /**
     * Held as a string rather than a boolean, so whatever text the caller supplies is kept as is.
     */
    public String getCar_is_used() {
        return car_is_used;
    }

    public void setCar_is_used(String car_is_used) {
        this.car_is_used = car_is_used;
    }

    public String getCar_engine_size() {
        return car_engine_size;
    }

    public void setCar_engine_size(String car_engine_size) {
        this.car_engine_size = car_engine_size;
    }

    public List<Integer> getCarproducer() {
        return carproducer;
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show up here.
     */
    public void setCarproducer(List<Integer> carproducer) {
        this.carproducer = carproducer;
    }

    /**
     * Price, year and mileage are strings, so no numeric range or format is enforced on them.
     */
    public String getCar_price() {
        return car_price;
    }

    public void setCar_price(String car_price) {
        this.car_price = car_price;
    }

    public String getCar_year() {
        return car_year;
    }

    public void setCar_year(String car_year) {
        this.car_year = car_year;
    }

    public String getCar_mileage() {
        return car_mileage;
    }

    public void setCar_mileage(String car_mileage) {
        this.car_mileage = car_mileage;
    }

    public String getCar_transmission() {
        return car_transmission;
    }

    public void setCar_transmission(String car_transmission) {
        this.car_transmission = car_transmission;
    }

    public String getCar_fuel_type() {
        return car_fuel_type;
    }

    public void setCar_fuel_type(String car_fuel_type) {
        this.car_fuel_type = car_fuel_type;
    }

    public String getCar_body() {
        return car_body;
    }

    public void setCar_body(String car_body) {
        this.car_body = car_body;
    }

    public String getCar_vin() {
        return car_vin;
    }

    public void setCar_vin(String car_vin) {
        this.car_vin = car_vin;
    }

    /**
     * Null when the door count was never set, which differs from a stored 0.
     */
    public Integer getCar_doors_count() {
        return car_doors_count;
    }

    public void setCar_doors_count(Integer car_doors_count) {
        this.car_doors_count = car_doors_count;
    }

    public String getCar_interrior_color() {
        return car_interrior_color;
    }

    public void setCar_interrior_color(String car_interrior_color) {
        this.car_interrior_color = car_interrior_color;
    }

    public String getCar_exterior_color() {
        return car_exterior_color;
    }

    public void setCar_exterior_color(String car_exterior_color) {
        this.car_exterior_color = car_exterior_color;
    }

    /**
     * The getter keeps the is prefix of the field, while the setter name drops it.
     */
    public boolean isDetailComplete() {
        return isDetailComplete;
    }

    /**
     * No this is needed because the parameter name differs from the field name.
     */
    public void setDetailComplete(boolean detailComplete) {
        isDetailComplete = detailComplete;
    }

    public String getCar_engine_additional() {
        return car_engine_additional;
    }

    public void setCar_engine_additional(String car_engine_additional) {
        this.car_engine_additional = car_engine_additional;
    }

    public Integer getCar_owner_number() {
        return car_owner_number;
    }

    public void setCar_owner_number(Integer car_owner_number) {
        this.car_owner_number = car_owner_number;
    }

    public String getTmm_advanced() {
        return tmm_advanced;
    }

    public void setTmm_advanced(String tmm_advanced) {
        this.tmm_advanced = tmm_advanced;
    }

    /**
     * Returns the live map, so entries put through it land in this entity.
     */
    public Map<String, String> getGeneral() {
        return General;
    }

    /**
     * The field is capitalised, so General and general are separate identifiers and the plain
     * assignment targets the field.
     */
    public void setGeneral(Map<String, String> general) {
        General = general;
    }

    public Map<String, String> getBodyexterior() {
        return bodyexterior;
    }

    public void setBodyexterior(Map<String, String> bodyexterior) {
        this.bodyexterior = bodyexterior;
    }

    public Map<String, String> getPowertrain() {
        return Powertrain;
    }

    /**
     * Same case-only difference as setGeneral: Powertrain is the field and powertrain the
     * argument.
     */
    public void setPowertrain(Map<String, String> powertrain) {
        Powertrain = powertrain;
    }

    public Map<String, String> getSuspension() {
        return suspension;
    }

    public void setSuspension(Map<String, String> suspension) {
        this.suspension = suspension;
    }

    public Map<String, String> getSafety() {
        return safety;
    }

    public void setSafety(Map<String, String> safety) {
        this.safety = safety;
    }

    public Map<String, String> getLightinginstrumentation() {
        return lightinginstrumentation;
    }

    public void setLightinginstrumentation(Map<String, String> lightinginstrumentation) {
        this.lightinginstrumentation = lightinginstrumentation;
    }

    public boolean isAgree() {
        return isAgree;
    }

    /**
     * Only records the value; nothing in this class blocks other setters while it is false.
     */
    public void setAgree(boolean agree) {
        isAgree = agree;
    }

    public List<PostCarPhotoEntity> getPhotoArr() {
        return photoArr;
    }

    /**
     * Replaces the whole list reference; passing null clears it without error.
     */
    public void setPhotoArr(List<PostCarPhotoEntity> photoArr) {
        this.photoArr = photoArr;
    }
}
