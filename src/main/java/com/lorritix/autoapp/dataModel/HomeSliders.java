/*
 * Wraps a list of HomeBanner slides. The list is stored by reference and is null until set.
 */
package com.lorritix.autoapp.dataModel;

import java.util.List;

public class HomeSliders {
	
	private List<HomeBanner> sliders_properties;

	public List<HomeBanner> getSliders_properties() {
		return sliders_properties;
	}

	public void setSliders_properties(List<HomeBanner> sliders_properties) {
		this.sliders_properties = sliders_properties;
	}
	
}
