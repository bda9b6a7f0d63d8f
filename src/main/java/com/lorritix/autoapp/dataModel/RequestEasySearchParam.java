/*
 * Holds the basic search filters (area id, car type, price range and make id) plus paging, and
 * RequestAdvancedSearchParam builds on them. The field initialisers set the values that count as
 * no filter.
 */
package com.lorritix.autoapp.dataModel;

// 简单请求接口参数
public class RequestEasySearchParam extends RequestPageParam {
    /**
     * 所在区域ID，默认为0
     */
    private String city = "0";
    /**
     * 车辆分类，默认为all
     */
    private String carType = "all";
    /**
     * 价格最低查询条件
     */
    private int carPriceLow = 0;
    /**
     * 价格最高查询条件
     */
    private int carPriceHigh = 300000;
    /**
     * 生产商ID，默认为0
     */
    private int carMake = 0;

    /**
     * setPageIndex and setPageSize are inherited. RequestAdvancedSearchParam sets the same values
     * again after this constructor runs.
     */
    public RequestEasySearchParam() {
        this.setPageIndex(1);
        this.setPageSize(10);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public int getCarPriceLow() {
        return carPriceLow;
    }

    public void setCarPriceLow(int carPriceLow) {
        this.carPriceLow = carPriceLow;
    }

    public int getCarPriceHigh() {
        return carPriceHigh;
    }

    public void setCarPriceHigh(int carPriceHigh) {
        this.carPriceHigh = carPriceHigh;
    }

    public int getCarMake() {
        return carMake;
    }

    public void setCarMake(int carMake) {
        this.carMake = carMake;
    }
}
