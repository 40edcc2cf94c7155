/*
 * Plain holder for one mosque or city-default record, filled through setters and read through
 * getters, with no logic beyond storing values. Only distance and addedToWidget are not text.
 * Because it is Serializable with no declared serialVersionUID, its stream id is computed from the
 * class's shape, so adding or removing members makes copies serialized earlier unreadable.
 */
package com.velrero.salahnearby.models;

import java.io.Serializable;

/**
 * One mosque with its salah times ("HH:mm"), or a city's default times. Serializable, as it is
 * handed to the detail screen as an extra. Text fields start empty rather than null.
 */
public class ListViewModel implements Serializable {
    /**
     * Every string starts empty, so a getter returns null only after a setter was handed null.
     */
    private String id = "", mosqueName = "", lat = "", lng = "", address = "", updatedBy = "", updatedAt = "",
            fazar = "", duhar = "", asar = "", magrib = "", isha = "", shurooq = "", juma = "", juma2 = "",
            eid1 = "", eid2 = "", alertMsg = "", infoMessage = "", cityName = "", asrShafi = "";
    /**
     * Nothing in this class computes distance. It stays 0 until a caller stores a value, and no
     * unit is fixed here.
     */
    private double distance;
    private boolean addedToWidget;

    public String getId() { return id; }
    /**
     * Each setter stores the reference as given, with no trimming, parsing or null check.
     */
    public void setId(String id) { this.id = id; }
    public String getMosqueName() { return mosqueName; }
    public void setMosqueName(String mosqueName) { this.mosqueName = mosqueName; }
    /**
     * Coordinates are kept as text, so callers must parse them before any arithmetic. An unset
     * value is the empty string, which does not parse as a number.
     */
    public String getLat() { return lat; }
    public void setLat(String lat) { this.lat = lat; }
    public String getLng() { return lng; }
    public void setLng(String lng) { this.lng = lng; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getUpdatedBy() { return updatedBy; }
    public void setUpdatedBy(String updatedBy) { this.updatedBy = updatedBy; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public String getFazar() { return fazar; }
    public void setFazar(String fazar) { this.fazar = fazar; }
    public String getDuhar() { return duhar; }
    public void setDuhar(String duhar) { this.duhar = duhar; }
    public String getAsar() { return asar; }
    public void setAsar(String asar) { this.asar = asar; }
    public String getMagrib() { return magrib; }
    public void setMagrib(String magrib) { this.magrib = magrib; }
    public String getIsha() { return isha; }
    public void setIsha(String isha) { this.isha = isha; }
    public String getShurooq() { return shurooq; }
    public void setShurooq(String shurooq) { this.shurooq = shurooq; }
    public String getJuma() { return juma; }
    public void setJuma(String juma) { this.juma = juma; }
    public String getJuma2() { return juma2; }
    public void setJuma2(String juma2) { this.juma2 = juma2; }
    public String getEid1() { return eid1; }
    public void setEid1(String eid1) { this.eid1 = eid1; }
    public String getEid2() { return eid2; }
    public void setEid2(String eid2) { this.eid2 = eid2; }
    public String getAlertMsg() { return alertMsg; }
    public void setAlertMsg(String alertMsg) { this.alertMsg = alertMsg; }
    public String getInfoMessage() { return infoMessage; }
    public void setInfoMessage(String infoMessage) { this.infoMessage = infoMessage; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public String getAsrShafi() { return asrShafi; }
    public void setAsrShafi(String asrShafi) { this.asrShafi = asrShafi; }
    /**
     * Returns whatever was last set; sorting or filtering by distance happens outside this class.
     */
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public boolean getAddedToWidget() { return addedToWidget; }
    public void setAddedToWidget(boolean addedToWidget) { this.addedToWidget = addedToWidget; }
}
