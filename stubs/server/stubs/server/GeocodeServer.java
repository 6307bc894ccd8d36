package stubs.server;

/*
 * Stand-in for the geocode fallback of location.geo.LocationUtils:
 * GET https://maps.google.com/maps/api/geocode/json?latlng=<lat>,<lng>&language=EN&sensor=false (HTTPS, see StubServers).
 *
 * Answers from the small table of places below: the nearest place within RADIUS_KM of latlng gives
 * {"results":[{"address_components":[{"long_name","short_name","types":[..]},...],"formatted_address":..,
 *  "geometry":{"location":{"lat","lng"}},"types":["locality","political"]}],"status":"OK"}
 * with components locality, administrative_area_level_2 (province), administrative_area_level_1 (region), country —
 * the fields LocationUtils reads. No place that near: {"results":[],"status":"ZERO_RESULTS"}; latlng missing or not two
 * numbers: {"results":[],"status":"INVALID_REQUEST"}.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.StubServers.Request;
import stubs.server.StubServers.Response;

public class GeocodeServer {
	static final String PATH = "/maps/api/geocode/json";
	static final double RADIUS_KM = 60;

	/** locality, province (administrative_area_level_2), region (level 1), country, country code, lat, lng */
	static final Object[][] PLACES = {
			{"Tarlac City", "Tarlac", "Central Luzon", "Philippines", "PH", 15.4755, 120.5963},
			{"Cabanatuan City", "Nueva Ecija", "Central Luzon", "Philippines", "PH", 15.4865, 120.9734},
			{"Bangued", "Abra", "Cordillera Administrative Region", "Philippines", "PH", 17.5965, 120.6179},
			{"Vigan", "Ilocos Sur", "Ilocos Region", "Philippines", "PH", 17.5748, 120.3869},
			{"Laoag", "Ilocos Norte", "Ilocos Region", "Philippines", "PH", 18.1978, 120.5936},
			{"Tuguegarao", "Cagayan", "Cagayan Valley", "Philippines", "PH", 17.6132, 121.7270},
			{"Quezon City", "Metro Manila", "Metro Manila", "Philippines", "PH", 14.6760, 121.0437},
			{"Lipa", "Batangas", "Calabarzon", "Philippines", "PH", 13.9411, 121.1631},
			{"Calapan", "Oriental Mindoro", "Mimaropa", "Philippines", "PH", 13.4115, 121.1803},
			{"Cebu City", "Cebu", "Central Visayas", "Philippines", "PH", 10.3157, 123.8854},
			{"Davao City", "Davao del Sur", "Davao Region", "Philippines", "PH", 7.1907, 125.4553},
			{"Cotabato City", "Maguindanao", "Bangsamoro", "Philippines", "PH", 7.2236, 124.2464},
			{"Chiyoda", "Tokyo", "Tokyo", "Japan", "JP", 35.6940, 139.7536},
			{"Sao Paulo", "Sao Paulo", "Sao Paulo", "Brazil", "BR", -23.5505, -46.6333},
	};

	public Response handle(Request req) {
		if (!req.path.equals(PATH)) {
			return Response.status(404);
		}
		JsonObject o = new JsonObject();
		JsonArray results = new JsonArray();
		o.add("results", results);
		String latlng = req.param("latlng");
		String[] parts = latlng == null ? new String[0] : latlng.split(",");
		double lat;
		double lng;
		try {
			if (parts.length != 2) {
				throw new NumberFormatException();
			}
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			o.addProperty("status", "INVALID_REQUEST");
			return Response.json(o);
		}
		Object[] best = null;
		double bestKm = RADIUS_KM;
		for (Object[] place : PLACES) {
			double km = distanceKm(lat, lng, (Double) place[5], (Double) place[6]);
			if (km <= bestKm) {
				bestKm = km;
				best = place;
			}
		}
		if (best == null) {
			o.addProperty("status", "ZERO_RESULTS");
			return Response.json(o);
		}
		JsonArray components = new JsonArray();
		components.add(component((String) best[0], (String) best[0], "locality"));
		components.add(component((String) best[1], (String) best[1], "administrative_area_level_2"));
		components.add(component((String) best[2], (String) best[2], "administrative_area_level_1"));
		components.add(component((String) best[3], (String) best[4], "country"));
		JsonObject result = new JsonObject();
		result.add("address_components", components);
		result.addProperty("formatted_address", best[0] + ", " + best[1] + ", " + best[3]);
		JsonObject location = new JsonObject();
		location.addProperty("lat", (Double) best[5]);
		location.addProperty("lng", (Double) best[6]);
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		result.add("geometry", geometry);
		JsonArray types = new JsonArray();
		types.add("locality");
		types.add("political");
		result.add("types", types);
		results.add(result);
		o.addProperty("status", "OK");
		return Response.json(o);
	}

	private static JsonObject component(String longName, String shortName, String type) {
		JsonObject c = new JsonObject();
		c.addProperty("long_name", longName);
		c.addProperty("short_name", shortName);
		JsonArray types = new JsonArray();
		types.add(type);
		types.add("political");
		c.add("types", types);
		return c;
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
