/*
 * Gson target for one address component: its long name, and a type list whose first entry
 * requestCityByLatLng matches.
 */
package location.model;

import java.util.List;

public class AddressModel {
	private String long_name;
	private List<String> types;

	public String getLong_name() {
		return long_name;
	}

	public List getTypes() {
		return types;
	}

	public void setLong_name(String long_name) {
		this.long_name = long_name;
	}

	public void setTypes(List types) {
		this.types = types;
	}

}
