// Stand-in for the device SDK (com.company.NetSDK): the recorders it simulates, read from the
// settings file recorders.properties (stubs/, on the class path). Each keeps its state in memory.
package com.company.NetSDK;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimulatedRecorders {

    public static class Recorder {
        /** The entry's key in the settings file. */
        public String name;
        public String address;
        public int port;
        public String user;
        public String password;
        public int channels;
        public int alarmIn;
        public int alarmOut;
        public int disks;
        public String serial;
        public String cloudAccount;
        public String cloudPassword;
        public String domain;

        volatile boolean online = true;
        /** user name -> password */
        final Map<String, String> users = new LinkedHashMap<String, String>();
        short[] alarmOutState;
        /** config text per command and channel ("cmd/channel") */
        final Map<String, String> configs = new HashMap<String, String>();
        int streamType;
        /** the last PTZ command taken: channel, command, param1, param2, param3, stop (1) */
        public volatile int[] lastPtz;
        /** push subscriptions: registration id -> its MobilePushNotification entry */
        final Map<String, JSONObject> pushSubscriptions = new HashMap<String, JSONObject>();

        /** false: the recorder goes away (its logins drop, new ones fail as unreachable); true: back. */
        public void setOnline(boolean online) {
            this.online = online;
            if (!online) {
                INetSDK.dropLogins(this);
            }
        }

        /**
         * An alarm on the recorder (code as the subscriptions name it: VideoMotion, VideoBlind,
         * AlarmLocal, StorageNotExist, ...; index the channel or input): each subscription holding
         * the code with that index (or with no indexes) gets "DevName::DevID::index::code::time"
         * sent to the push server. Returns how many were sent.
         */
        public int raiseAlarm(String code, int index) {
            List<String[]> pushes = new ArrayList<String[]>();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            synchronized (this) {
                for (Map.Entry<String, JSONObject> entry : pushSubscriptions.entrySet()) {
                    JSONObject sub = entry.getValue();
                    if (subscribes(sub.optJSONArray("Subscribes"), code, index)) {
                        pushes.add(new String[] {entry.getKey(), sub.optString("DevName") + "::" + sub.optString("DevID")
                                + "::" + index + "::" + code + "::" + time});
                    }
                }
            }
            PushServer server = sPushServer;
            int sent = 0;
            for (String[] push : pushes) {
                if (server != null && server.push(push[0], push[1])) {
                    sent++;
                }
            }
            return sent;
        }

        /** Whether the subscriptions name the code, with the index among its Indexs (or none given). */
        private static boolean subscribes(JSONArray subscribes, String code, int index) {
            for (int i = 0; subscribes != null && i < subscribes.length(); i++) {
                JSONObject one = subscribes.optJSONObject(i);
                if (one == null || !code.equals(one.optString("Code"))) {
                    continue;
                }
                JSONArray indexes = one.optJSONArray("Indexs");
                if (indexes == null) {
                    return true;
                }
                for (int j = 0; j < indexes.length(); j++) {
                    if (indexes.optInt(j, -1) == index) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /** The push server the recorders send their alarms to (registration id, message). */
    public interface PushServer {
        /** false when the registration id is unknown there */
        boolean push(String registerId, String message);
    }

    private static volatile PushServer sPushServer;

    public static void setPushServer(PushServer server) {
        sPushServer = server;
    }

    private static List<Recorder> sRecorders;

    public static synchronized List<Recorder> getRecorders() {
        if (sRecorders == null) {
            sRecorders = Collections.unmodifiableList(load());
        }
        return sRecorders;
    }

    /**
     * The recorder at that address (127.0.0.1 and localhost are the same; its domain name resolves
     * to it) and port, or null.
     */
    static Recorder find(String address, int port) {
        if (address == null) {
            return null;
        }
        String host = address.trim();
        for (Recorder recorder : getRecorders()) {
            if (recorder.port == port && (sameHost(recorder.address, host) || recorder.domain.equalsIgnoreCase(host))) {
                return recorder;
            }
        }
        return null;
    }

    private static boolean sameHost(String a, String b) {
        return local(a).equalsIgnoreCase(local(b));
    }

    private static String local(String host) {
        return "localhost".equalsIgnoreCase(host) ? "127.0.0.1" : host;
    }

    private static Map<String, String> sEmptyCloudAccounts;

    /** Cloud accounts that own no recorder (key cloudAccounts, "account:password,..."): account -> password. */
    public static synchronized Map<String, String> getEmptyCloudAccounts() {
        if (sEmptyCloudAccounts == null) {
            sEmptyCloudAccounts = new HashMap<String, String>();
            for (String entry : settings().getProperty("cloudAccounts", "").split(",")) {
                int colon = entry.indexOf(':');
                if (colon > 0) {
                    sEmptyCloudAccounts.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
                }
            }
        }
        return sEmptyCloudAccounts;
    }

    private static Properties settings() {
        Properties p = new Properties();
        try {
            InputStream in = SimulatedRecorders.class.getResourceAsStream("/recorders.properties");
            if (in != null) {
                p.load(in);
                in.close();
            }
        } catch (Exception e) {
            // no settings: no recorders
        }
        return p;
    }

    private static List<Recorder> load() {
        Properties p = settings();
        List<Recorder> list = new ArrayList<Recorder>();
        for (String name : p.getProperty("recorders", "").split(",")) {
            name = name.trim();
            if (name.length() == 0) {
                continue;
            }
            Recorder r = new Recorder();
            r.name = name;
            r.address = p.getProperty(name + ".address", "127.0.0.1").trim();
            r.port = number(p, name + ".port", 37777);
            r.user = p.getProperty(name + ".user", "admin").trim();
            r.password = p.getProperty(name + ".password", "admin").trim();
            r.channels = number(p, name + ".channels", 1);
            r.alarmIn = number(p, name + ".alarmIn", 0);
            r.alarmOut = number(p, name + ".alarmOut", 0);
            r.disks = number(p, name + ".disks", 0);
            r.serial = p.getProperty(name + ".serial", "").trim();
            r.cloudAccount = p.getProperty(name + ".cloudAccount", "").trim();
            r.cloudPassword = p.getProperty(name + ".cloudPassword", "").trim();
            r.domain = p.getProperty(name + ".domain", "").trim();
            r.users.put(r.user, r.password);
            r.alarmOutState = new short[r.alarmOut];
            list.add(r);
        }
        return list;
    }

    private static int number(Properties p, String key, int def) {
        try {
            return Integer.parseInt(p.getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
