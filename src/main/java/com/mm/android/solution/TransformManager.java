/*
 * Turns a device address record into the address and port a client should connect to, tunnelling
 * ID-identified devices through a local forwarded port. A lazily created shared instance reads
 * server settings from static fields, which init overwrites. startup launches a background thread
 * that initialises T2u and creates ProxyClient entries 1 and 2, each initialised against a
 * resolved IPv4 server. transform branches on deviceType: 0 and 4 open a port via connectByVV, 1
 * and 2 take the port from DDNSHelper, and 3 passes input through.
 */
package com.mm.android.solution;

import android.os.SystemClock;
import android.util.Log;

import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.solution.ddns.DDNSDevice;
import com.mm.android.solution.ddns.DDNSHelper;
import com.mm.android.solution.ddns.ProxyClient;
import com.mm.android.solution.param.IN_DeviceInfo;
import com.mm.android.solution.param.OUT_DeviceInfo;
import com.vveye.T2u;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransformManager {
	
	/**
	 * Created on the first call to instance().
	 */
	private static TransformManager mManager;
	
	private static String P2P_SERVER_VV = "p2p-vv.example";
	private static String P2P_SERVER_CHINA = "p2p-china.example";
	private static String P2P_SERVER_OVERSEAS = "p2p-overseas.example";
	private static int P2P_SVR_PORT = 8800;
	private static String P2P_VV_KEY = "<P2P_VV_KEY>";
	private static String P2P_SVR_KEY = "<P2P_SVR_KEY>";

	/**
	 * Set as soon as the thread starts, not when it finishes, so true does not mean the proxies
	 * are ready.
	 */
	private boolean mIsInit = false;
	/**
	 * Keys 1 and 2 match ProxyClient types, which initDahuaProxy maps to P2P_SERVER_CHINA and
	 * P2P_SERVER_OVERSEAS.
	 */
	private Map<Integer, ProxyClient> mProxyClientMap = new HashMap<Integer, ProxyClient>();

	public static TransformManager instance() {
		if (mManager == null) {
			mManager = new TransformManager();
		}
		return mManager;
	}
	
	public boolean getInit(){
		return this.mIsInit;
	}
	
	/**
	 * Overwrites static settings shared by every instance; they take effect only for proxy setup
	 * that runs afterwards.
	 */
	public void init(String p2pChina, String p2pOverseas, int svrPort, String svrKey) {
		this.P2P_SERVER_CHINA = p2pChina;
		this.P2P_SERVER_OVERSEAS = p2pOverseas;
		this.P2P_SVR_PORT = svrPort;
		this.P2P_SVR_KEY = svrKey;
	}
	
	/**
	 * Returns true only on the first call; later calls start nothing and return false.
	 */
	public boolean startup() {
		boolean ret = false;
		if (mIsInit == false) {
			Thread tempThread = new Thread(new Runnable() {
				public void run() {
					T2u.Init(P2P_SERVER_VV, (char) 1250, P2P_VV_KEY);
					ProxyClient tempClient = new ProxyClient(1, new DHProxyClient());
					// Clients are stored before their init, so one that fails stays in the map
					// with isInit false and connectByDH can retry it.
					mProxyClientMap.put(1, tempClient);
					initDahuaProxy(tempClient);

					tempClient = new ProxyClient(2, new DHProxyClient());
					mProxyClientMap.put(2, tempClient);
					initDahuaProxy(tempClient);

				}
			});
			tempThread.start();
			mIsInit = true;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Resolves the server for the client's type, takes the first IPv4 address, initialises the
	 * proxy with it and records the outcome on the client. It returns false when the host is
	 * unknown or has no IPv4 address.
	 */
	private boolean initDahuaProxy(ProxyClient proxyClient) {
		boolean ret = false;
		String ip = "203.0.113.77";
		String domain = P2P_SERVER_CHINA;
		switch (proxyClient.getType()) {
		case 1:
			domain = P2P_SERVER_CHINA;
			break;
		case 2:
			domain = P2P_SERVER_OVERSEAS;
			break;
		default:
			break;
		}
		try {
			InetAddress[] x = InetAddress.getAllByName(domain);
			boolean ipv4 = false;
			for (int i = 0; i < x.length; i++) {
				if (x[i] instanceof Inet4Address) {
					ip = x[i].getHostAddress();
					ipv4 = true;
					break;
				}
			}
			// A host with only IPv6 addresses fails here without calling init.
			if (ipv4 == false) {
				return ret;
			}
			ret = proxyClient.getProxyClient().init(ip, P2P_SVR_PORT,P2P_SVR_KEY);
			proxyClient.setInit(ret);

		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Returns false for null input or a failed lookup or tunnel; refOutParam must be non-null
	 * whenever refInParam is.
	 */
	public boolean transform(IN_DeviceInfo refInParam, OUT_DeviceInfo refOutParam) {
		boolean ret = false;
		if(refInParam != null){
			refOutParam.nDeviceType = refInParam.deviceType;
			// nCap stays 0 unless a tunnel port is obtained.
			refOutParam.nCap = 0;
			switch(refInParam.deviceType){
				case 0://域名
				case 4://SN
					DDNSDevice ddnsDevice = new DDNSDevice();
					ddnsDevice.port = refInParam.nDevPort;
					ddnsDevice.devSequence = refInParam.strDevIP;
					ddnsDevice.p2pType = 0;
					 
					int port = 0;
					int deviceType = 0;
					// With p2pType set to 0 just above, this branch runs and strDevIP is used as
					// the device ID.
					if (ddnsDevice.p2pType == 0)
					{
						port = connectByVV(ddnsDevice.devSequence, ddnsDevice.port, refInParam.nDevMinPort, refInParam.nDevMaxPort);
						deviceType = 0;
						Log.d("jdoe", "netsdk-login--port:" + port);
					}
					else if (ddnsDevice.p2pType == 1)
					{
						ProxyClient proxyClient = mProxyClientMap.get(2);
						port = connectByDH(proxyClient, ddnsDevice.devSequence, ddnsDevice.port);
						deviceType = 0;
					}
					else if (ddnsDevice.p2pType == 2)
					{
						// 显示p2p大华proxy
						ProxyClient proxyClient = mProxyClientMap.get(1);
						port = connectByDH(proxyClient, ddnsDevice.devSequence, ddnsDevice.port);
						deviceType = 4;
					}
					if(port > 0){
						refOutParam.strDevIP = "127.0.0.1";
						refOutParam.nDevPort = port;
						refOutParam.nDeviceType = deviceType;
						refOutParam.nCap = 19;
					}else{
						return ret;
					}
					break;
				case 1://域名+端口
				case 2://IP+端口
					// Keeps the input host but takes the port from the DDNSHelper record; a
					// missing record fails.
					DDNSDevice devOne = DDNSHelper.getInstance().getDeviceByDomainName(refInParam.strDevIP);
					if(devOne != null){
						refOutParam.strDevIP = refInParam.strDevIP;
						refOutParam.nDevPort = devOne.port;
						refOutParam.nDeviceType = refInParam.deviceType;
					}else{
						return ret;
					}
					break;
				case 3://局域网
					refOutParam.strDevIP = refInParam.strDevIP;
					refOutParam.nDevPort = refInParam.nDevPort;
					refOutParam.nDeviceType = refInParam.deviceType;
					break;
			}
				
			// Also reached for deviceType values outside the switch, which return true with only
			// nDeviceType and nCap written.
			ret = true;
		}
		return ret;
	}

	/**
	 * Polls T2u.Status up to 5 times, 1 s apart, until it reports 1. If the device queries as
	 * online, it adds a port and waits for PortStatus 1, deleting the port on timeout.
	 */
	private int connectByVV(String deviceId, int devicePort, int minPort, int maxPort) {
		// Locale.US keeps the uppercasing independent of the device locale.
		String tempUID = deviceId.toUpperCase(Locale.US);
		int i;
		int vvStatus = -1;
		int nMaxTry = 5;
		int nTryDelay = 1000;

		int tmpPort = -1;

		for (i = 0; i < nMaxTry; i++) {
			vvStatus = T2u.Status();
			Log.d("VV", "VV status = " + vvStatus);
			if (vvStatus == 1) {// 链接P2P成功
				break;
			}
			try {
				Thread.sleep(nTryDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		int result = -1;
		if (vvStatus == 1 && T2u.Query(tempUID) == 1) {// 在线
			Log.d("jdoe", "devicefunmdl---connectVV---minPort:" + minPort+ "-maxPort:" + maxPort);
			// Ports are passed as char, which holds 0–65535; larger values wrap.
			T2u.SetPortRange((char) minPort, (char) maxPort);
			tmpPort = T2u.AddPortV3(tempUID, "<P2P_PORT_PASSWORD>", "127.0.0.1",(char) devicePort, (char) 0);

			if (tmpPort > 0) {
				// 检测port状态
				int nTry = 1;// 在上面已经通过id成功查询成功了
				int listenCnt = 20;
				while (T2u.PortStatus((char) tmpPort) != 1) {
					if (nTry > listenCnt) {
						T2u.DelPort((char) tmpPort);
						return -1;
					}
					nTry++;
					SystemClock.sleep(1000);
				}

			}
			
			// A non-positive value from AddPortV3 is returned as is.
			result = tmpPort;
		}

		return result;
	}

	/**
	 * Makes up to 10 attempts. Each adds a port and polls its status up to 200 times, 100 ms
	 * apart. Status 1 succeeds, a negative status ends the attempt, and status 2 checks proxy and
	 * device state.
	 */
	private int connectByDH(ProxyClient proxyClient, String deviceId, int devicePort) {
		String tempUID = deviceId.toUpperCase(Locale.US);
		int result = -1;
		if (proxyClient.isInit() == false) {
			boolean tempInit = initDahuaProxy(proxyClient);

			if (tempInit == false) {
				return result;
			}
		}

		int nMaxTry = 10;
		int nTryDelay = 100;
		int nMaxListenCount = 200;

		DHProxyClient dhClient = proxyClient.getProxyClient();
		// Cached across attempts, so each online check runs at most once per call.
		boolean bProxyClientOnline = false;
		boolean bDeviceOnline = false;

		boolean bConnect = false;
		int i, j, tmpPort = -1;
		for (i = 0; i < nMaxTry; i++) {
			tmpPort = dhClient.addPort(tempUID, devicePort, 0);
			for (j = 0; j < nMaxListenCount; j++) {
				int nPortStatus = dhClient.portStatus(tmpPort);
				if (nPortStatus < 0) {
					break;
				}

				// If both checks pass, status 2 still ends the attempt without connecting, so the
				// port is deleted and retried.
				if (nPortStatus == 2) {
					// 校验到中转模式的状态下需要判断proxyclient状态和设备状态
					if (!bProxyClientOnline) {
						bProxyClientOnline = (dhClient.status() == 3);
						if (!bProxyClientOnline) {
							return result;
						}
					}
					if (!bDeviceOnline) {
						bDeviceOnline = (dhClient.query(tempUID) == 1);
						if (!bDeviceOnline) {
							return result;
						}
					}
					break;
				}
				if (nPortStatus == 1) {
					bConnect = true;
					break;
				}
				SystemClock.sleep(nTryDelay);
			}

			if (bConnect) {
				break;
			}

			// Deleting before the next addPort keeps failed attempts from leaving ports open.
			dhClient.delPort(tmpPort);
		}

		if (!bConnect) {
			return result;
		}

		return tmpPort;
	}
}
