/*
 * Stands in for the platform Geocoder under Robolectric. Reverse lookup reads no data and returns
 * one address whose first line is the coordinates. Forward lookup splits the query on commas and
 * reads the cities array from the seed.json classpath resource again on every call. It returns up
 * to maxResults cities whose name equals the first part and whose name, state and country together
 * contain every part.
 */
package com.velrero.salahnearby;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in Robolectric (robolectric.properties), which otherwise finds nothing:
 * a point's address is its coordinates, and a place name ("city[, state][, country]") is found
 * among the places it holds, the seed's cities.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        // Locale.US keeps a dot as the decimal separator whatever the default locale is, so
        // 17.385044, 78.486671 becomes "17.38504, 78.48667".
        address.setAddressLine(0, String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
        return Collections.singletonList(address);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        // The query is lower-cased with the root locale, and the regex drops spaces around each
        // comma: "Hyderabad , India" gives ["hyderabad", "india"].
        String[] parts = locationName.toLowerCase(Locale.ROOT).split("\\s*,\\s*");
        for (JsonElement element : JsonParser.parseReader(new InputStreamReader(
                DeviceGeocoder.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            List<String> names = new ArrayList<>();
            for (String field : new String[]{"name", "state", "country"}) {
                names.add(city.get(field).getAsString().toLowerCase(Locale.ROOT));
            }
            // The first part must be the city name, and later parts may be the state or the
            // country in any order. Once maxResults addresses are found, later cities are still
            // read but none is added.
            if (found.size() < maxResults && names.get(0).equals(parts[0]) && names.containsAll(List.of(parts))) {
                Address address = new Address(Locale.getDefault());
                address.setLocality(city.get("name").getAsString());
                address.setAdminArea(city.get("state").getAsString());
                address.setCountryName(city.get("country").getAsString());
                address.setLatitude(city.get("lat").getAsDouble());
                address.setLongitude(city.get("lng").getAsDouble());
                found.add(address);
            }
        }
        return found;
    }
}
