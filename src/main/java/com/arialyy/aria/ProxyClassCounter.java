/*
 * Maps a category key to a set of fully qualified class names, filled once in the constructor, and
 * each getter reads one key. Only "download" is filled, so the other three getters return null.
 */
package com.arialyy.aria;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

    public final class ProxyClassCounter {
        private Map<String, Set<String>> typeMapping = new HashMap<>();

        public ProxyClassCounter() {

            Set<String> downloadCounter = new HashSet<>();
            downloadCounter.add("com.by.happydogup.activity.MusicActivity");
            downloadCounter.add("com.by.happydogup.activity.MainActivity");
            // Getters hand out this same HashSet, so a caller's changes show up in later calls.
            typeMapping.put("download", downloadCounter);

        }

        public final Set<String> getDownloadCounter() {
            return typeMapping.get("download");
        }

        public final Set<String> getUploadCounter() {
            return typeMapping.get("upload");
        }

        public final Set<String> getDownloadGroupCounter() {
            return typeMapping.get("downloadGroup");
        }

        public final Set<String> getDownloadGroupSubCounter() {
            return typeMapping.get("downloadGroupSub");
        }
    }
