/*
 * One geocode result. Its formatted address is logged in debug mode, and its address components
 * are scanned for the city and the country; the components default to an empty list.
 */
package location.model;

import java.util.ArrayList;
import java.util.List;

public class ResultModel {

	private String formatted_address;
	private List<AddressModel> address_components = new ArrayList<AddressModel>();

	public List<AddressModel> getAddress_components() {
		return address_components;
	}

	public String getFormatted_address(){
		return formatted_address;
	}

	public void setAddress_components(List<AddressModel> results) {
		this.address_components = results;
	}

	public void setFormatted_address(String addr) {
		this.formatted_address = addr;
	}

}
