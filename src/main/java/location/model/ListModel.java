/*
 * Top-level Gson target for a geocode response. results starts as an empty list, so a response
 * without that field still yields an empty list; its setter is named setResult.
 */
package location.model;

import java.util.ArrayList;
import java.util.List;

public class ListModel {

	private String status;
	private List<ResultModel> results = new ArrayList<ResultModel>();

	public ListModel() {
		super();
	}

	public ListModel(String status, List<ResultModel> results) {
		super();
		this.status = status;
		this.results = results;
	}

	public List<ResultModel> getResults() {
		return results;
	}

	public String getStatus() {
		return status;
	}

	public void setResult(List<ResultModel> results) {
		this.results = results;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
