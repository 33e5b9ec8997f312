// Stand-in for the maker's cloud (DDNS) account service (com.mm.android.solution.ddns.DDNSHelper).
// It answers from the simulated recorders' settings file (com.company.NetSDK.SimulatedRecorders):
// each recorder names the cloud account that owns it, its password and its domain name.
package com.mm.android.solution.ddns;

import com.company.NetSDK.SimulatedRecorders;

import java.util.List;

public class DDNSHelper {
    /** getDDNSDeviceList: the service was not reached */
    private static final int RESULT_TIMEOUT = -1;
    /** getDDNSDeviceList: the account owns no device */
    private static final int RESULT_NO_DEVICE = 1;
    /** getDDNSDeviceList: unknown account or wrong password */
    private static final int RESULT_PASSWORD_ERROR = 2;

    private static DDNSHelper sInstance;
    private String mServer;

    public static synchronized DDNSHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DDNSHelper();
        }
        return sInstance;
    }

    public void init(String dhStr, String dhWebServer, String overseasWebServer, String dhUrl) {
        mServer = dhWebServer;
    }

    /** Fills out with the account's devices; 0 on success, else one of the RESULT_ codes. */
    public int getDDNSDeviceList(String account, String password, List<DDNSDevice> out, int accountType) {
        if (mServer == null) {
            return RESULT_TIMEOUT;
        }
        for (SimulatedRecorders.Recorder recorder : SimulatedRecorders.getRecorders()) {
            if (recorder.cloudAccount.length() == 0 || !recorder.cloudAccount.equals(account)) {
                continue;
            }
            if (!recorder.cloudPassword.equals(password)) {
                return RESULT_PASSWORD_ERROR;
            }
            out.add(device(recorder));
        }
        if (out.isEmpty() && password.equals(SimulatedRecorders.getEmptyCloudAccounts().get(account))) {
            return RESULT_NO_DEVICE;
        }
        return out.isEmpty() ? RESULT_PASSWORD_ERROR : 0;
    }

    /** The device registered under that domain name, or null. */
    public DDNSDevice getDeviceByDomainName(String domain) {
        for (SimulatedRecorders.Recorder recorder : SimulatedRecorders.getRecorders()) {
            if (recorder.domain.length() > 0 && recorder.domain.equalsIgnoreCase(domain)) {
                return device(recorder);
            }
        }
        return null;
    }

    private static DDNSDevice device(SimulatedRecorders.Recorder recorder) {
        DDNSDevice device = new DDNSDevice();
        device.devname = recorder.name;
        device.devSequence = recorder.serial;
        device.url = recorder.domain;
        device.port = recorder.port;
        device.loginUserName = recorder.user;
        device.loginUserPassword = recorder.password;
        return device;
    }
}
