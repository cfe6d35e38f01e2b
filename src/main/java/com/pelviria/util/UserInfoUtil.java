/*
 * Holds in-memory caches keyed by user unique id: user records, their map locations, and a list of
 * random-user addresses. Each collection is created on first write, so reads before any write
 * return null. Nothing is persisted, and the maps are never cleared here.
 */
package com.pelviria.util;

import com.google.android.gms.maps.model.LatLng;
import com.pelviria.model.MekaUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoUtil {

    private static HashMap<String, MekaUser> hashUserInfo = null;
    private static HashMap<String, LatLng> hashUserLocation = null;
    private static List<String> lstRandomUsers = null;

    public static void saveUserInfo(MekaUser mekaUser) {
        // Users with no unique id are ignored, because that id is the map key.
        if (mekaUser != null && !StringUtil.isNullOrEmpty(mekaUser.getUniqueId())) {
            if (hashUserInfo == null) {
                hashUserInfo = new HashMap<>();
            }
            hashUserInfo.put(mekaUser.getUniqueId(), mekaUser);
        }
    }

    public static void saveUserInfoWithLocation(MekaUser mekaUser, LatLng latLng) {
        if (mekaUser != null && !StringUtil.isNullOrEmpty(mekaUser.getUniqueId())) {
            // The user record and its location are stored under the same id, and the location may
            // be null.
            saveUserInfo(mekaUser);
            if (hashUserLocation == null) {
                hashUserLocation = new HashMap<>();
            }
            hashUserLocation.put(mekaUser.getUniqueId(), latLng);
        }
    }

    public static MekaUser getUserInfo(String uniqueId) {
        // Returns null both when the cache is empty and when the id is unknown.
        if (hashUserInfo == null) {
            return null;
        } else {
            return hashUserInfo.get(uniqueId);
        }
    }

    public static LatLng getUserLocation(String uniqueId) {
        if (hashUserLocation == null) {
            return null;
        } else {
            return hashUserLocation.get(uniqueId);
        }
    }

    public static void addRandomUser(String XMPPEntity) {
        if (lstRandomUsers == null) {
            lstRandomUsers = new ArrayList<>();
        }
        // The contains check keeps the list free of duplicates.
        if (!lstRandomUsers.contains(XMPPEntity)) {
            lstRandomUsers.add(XMPPEntity);
        }
    }

    /**
     * Returns the live list, or null before the first addRandomUser or after resetListRandomUsers.
     */
    public static List<String> getRandomUsers() {
        return lstRandomUsers;
    }

    public static void resetListRandomUsers() {
        lstRandomUsers = null;
    }
}
