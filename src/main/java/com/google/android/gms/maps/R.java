package com.google.android.gms.maps;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int ambientEnabled = 2130968633;
        public static final int backgroundColor = 2130968657;
        public static final int cameraBearing = 2130968740;
        public static final int cameraMaxZoomPreference = 2130968741;
        public static final int cameraMinZoomPreference = 2130968742;
        public static final int cameraTargetLat = 2130968743;
        public static final int cameraTargetLng = 2130968744;
        public static final int cameraTilt = 2130968745;
        public static final int cameraZoom = 2130968746;
        public static final int latLngBoundsNorthEastLatitude = 2130969249;
        public static final int latLngBoundsNorthEastLongitude = 2130969250;
        public static final int latLngBoundsSouthWestLatitude = 2130969251;
        public static final int latLngBoundsSouthWestLongitude = 2130969252;
        public static final int liteMode = 2130969348;
        public static final int mapId = 2130969353;
        public static final int mapType = 2130969354;
        public static final int uiCompass = 2130969906;
        public static final int uiMapToolbar = 2130969907;
        public static final int uiRotateGestures = 2130969908;
        public static final int uiScrollGestures = 2130969909;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130969910;
        public static final int uiTiltGestures = 2130969911;
        public static final int uiZoomControls = 2130969912;
        public static final int uiZoomGestures = 2130969913;
        public static final int useViewLifecycle = 2130969920;
        public static final int zOrderOnTop = 2130969955;

        private attr() {
        }
    }

    public static final class id {
        public static final int hybrid = 2131296532;
        public static final int none = 2131296666;
        public static final int normal = 2131296667;
        public static final int satellite = 2131296741;
        public static final int terrain = 2131296853;

        private id() {
        }
    }

    public static final class styleable {
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_backgroundColor = 1;
        public static final int MapAttrs_cameraBearing = 2;
        public static final int MapAttrs_cameraMaxZoomPreference = 3;
        public static final int MapAttrs_cameraMinZoomPreference = 4;
        public static final int MapAttrs_cameraTargetLat = 5;
        public static final int MapAttrs_cameraTargetLng = 6;
        public static final int MapAttrs_cameraTilt = 7;
        public static final int MapAttrs_cameraZoom = 8;
        public static final int MapAttrs_dark = 9;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 10;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 11;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 12;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 13;
        public static final int MapAttrs_liteMode = 14;
        public static final int MapAttrs_mapId = 15;
        public static final int MapAttrs_mapType = 16;
        public static final int MapAttrs_previewId = 17;
        public static final int MapAttrs_styleEnable = 18;
        public static final int MapAttrs_styleId = 19;
        public static final int MapAttrs_uiCompass = 20;
        public static final int MapAttrs_uiMapToolbar = 21;
        public static final int MapAttrs_uiRotateGestures = 22;
        public static final int MapAttrs_uiScrollGestures = 23;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 24;
        public static final int MapAttrs_uiTiltGestures = 25;
        public static final int MapAttrs_uiZoomControls = 26;
        public static final int MapAttrs_uiZoomGestures = 27;
        public static final int MapAttrs_useViewLifecycle = 28;
        public static final int MapAttrs_zOrderOnTop = 29;
        public static final int[] MapAttrs = {2130968633, 2130968657, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968964, 2130969249, 2130969250, 2130969251, 2130969252, 2130969348, 2130969353, 2130969354, 2130969560, 2130969700, 2130969701, 2130969906, 2130969907, 2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969920, 2130969955};

        private styleable() {
        }
    }
}
