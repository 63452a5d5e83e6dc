/*
 * Stand-in (not Firebase's code) for Remote Config: the defaults the code sets, overlaid on
 * fetchAndActivate() by the values of stubs/remote-config.json (a flat JSON object) when that file
 * is there. With no value, a key reads as "", false, 0.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.StandIn;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    static final File SETTINGS_FILE = new File("stubs/remote-config.json");

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return StandIn.single(FirebaseRemoteConfig.class, FirebaseRemoteConfig::new);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Only stored: nothing in this stub reads the settings, while Firebase applies their fetch
        // interval to later fetches.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            this.defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Activates the settings file's values; true when they changed the active values. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        // Reads this local file on every call, where Firebase fetches from its servers.
        if (SETTINGS_FILE.isFile()) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(SETTINGS_FILE.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, String.valueOf(json.get(key)));
                }
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        final String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return new FirebaseRemoteConfigValue() {
            @Override
            public String asString() {
                return value == null ? "" : value;
            }

            @Override
            public boolean asBoolean() {
                String s = asString().trim().toLowerCase(Locale.US);
                if (s.matches("1|true|t|yes|y|on")) {
                    return true;
                }
                if (s.matches("0|false|f|no|n|off|")) {
                    return false;
                }
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a boolean.");
            }

            @Override
            public double asDouble() {
                return value == null ? 0 : Double.parseDouble(value.trim());
            }

            @Override
            public long asLong() {
                return value == null ? 0 : Long.parseLong(value.trim());
            }
        };
    }
}
