/*
 * Holds one on/off flag for each prayer time plus Shurooq and Juma. Each flag is read and written
 * through a matching getter and setter pair, with no other logic.
 */
package com.velrero.salahnearby.models;

public class SetCheckedModel {
    /**
     * Each flag starts false until its setter is called, so a new instance has every entry
     * unchecked.
     */
    private boolean fazar, duhar, asar, maghrib, isha, shurooq, juma;

    public boolean getFazar() {
        return fazar;
    }

    public void setFazar(boolean isCheck) {
        this.fazar = isCheck;
    }

    public boolean getDuhar() {
        return duhar;
    }

    public void setDuhar(boolean isCheck) {
        this.duhar = isCheck;
    }

    public boolean getAsar() {
        return asar;
    }

    public void setAsar(boolean isCheck) {
        this.asar = isCheck;
    }

    public boolean getMaghrib() {
        return maghrib;
    }

    public void setMaghrib(boolean isCheck) {
        this.maghrib = isCheck;
    }

    public boolean getIsha() {
        return isha;
    }

    public void setIsha(boolean isCheck) {
        this.isha = isCheck;
    }

    public boolean getShurooq() {
        return shurooq;
    }

    public void setShurooq(boolean isCheck) {
        this.shurooq = isCheck;
    }

    public boolean getJuma() {
        return juma;
    }

    public void setJuma(boolean isCheck) {
        this.juma = isCheck;
    }
}
