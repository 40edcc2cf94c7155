package com.velrero.salahnearby.models;

/**
 * A city as the server's city search returns it. toString is the text the city list filters on.
 */
public class CityModel {
    private String id = "", city = "", state = "", country = "", lat = "", lng = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }

    @Override
    public String toString() {
        return city;
    }
}
