/*
 * Pairs a dealer's profile with the summary of that dealer's published cars. Both are independent
 * references that are only stored and returned, with no checks or derived values.
 */
package com.lorritix.autoapp.dataModel;

public class DealerInfoResult {
	private DealerInfo dealer_info;
	private DealerPublishCar dealer_publish_cars;
	
	public DealerInfo getDealer_info() {
		return dealer_info;
	}
	public void setDealer_info(DealerInfo dealer_info) {
		this.dealer_info = dealer_info;
	}
	public DealerPublishCar getDealer_publish_cars() {
		return dealer_publish_cars;
	}
	public void setDealer_publish_cars(DealerPublishCar dealer_publish_cars) {
		this.dealer_publish_cars = dealer_publish_cars;
	}
	
	
}
