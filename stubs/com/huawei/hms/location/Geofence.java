package com.huawei.hms.location;

/** Stand-in for Huawei Location Kit's geofence (no registry serves HMS here): a round area. */
public interface Geofence {
    int ENTER_GEOFENCE_CONVERSION = 1;
    int EXIT_GEOFENCE_CONVERSION = 2;
    int DWELL_GEOFENCE_CONVERSION = 4;

    String getUniqueId();

    final class Builder {
        private String uniqueId;
        private double latitude, longitude;
        private float radius;
        private int dwellDelayTime;

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setRoundArea(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setDwellDelayTime(int millis) {
            this.dwellDelayTime = millis;
            return this;
        }

        /**
         * Keeps only the id: the round area and dwell time set above are dropped, unlike a real
         * geofence.
         */
        public Geofence build() {
            final String id = uniqueId;
            return () -> id;
        }
    }
}
