/*
 * Value sent to native listeners: whether any validated network exists and which transport carries
 * it, one of the three type constants below.
 */
package com.mivaren.internal.connectivity;

import java.util.Objects;

public final class ConnectivityInfo {
    public String mac = "";
    public String ssid = "";
    public boolean connected;
    public int type;

    static final int TypeWifi = 1;
    static final int TypeCellular = 0;
    static final int TypeUnknown = -1;

    public ConnectivityInfo(boolean connected, int type) {
        this.connected = connected;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnectivityInfo that = (ConnectivityInfo) o;
        // mac and ssid take no part in equality or hashing, so two infos that differ only there
        // count as equal and cause no listener update.
        return connected == that.connected && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(connected, type);
    }
}
