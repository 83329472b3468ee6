/*
 * Produces a device MAC address string, choosing a lookup strategy by Android SDK level. Below M
 * it reads the Wi-Fi connection info. From M up to N it reads the wlan0 and eth0 sysfs address
 * files. From N on it tries, in turn, the interface of the first non-loopback IPv4 address, then
 * the first interface with any hardware address, then the HWaddr line of a busybox ifconfig run.
 * Each step's text is logged and also passed to Tools.log2File with "mac.txt". The helpers catch
 * their own exceptions and report failure as null or an empty string, so getMac can fall through
 * to the next source.
 */
package com.pelranor.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacUtils {
    /**
     * Tag for every Log call here: the simple class name plus a trailing space.
     */
    private static final String  logTag = MacUtils.class.getSimpleName() + " ";

    /**
     * The three SDK branches cover every level, so mac is always reassigned. On N and later, it
     * returns the first result that is neither null nor empty from the IP-based lookup and then
     * the interface scan. Otherwise it returns whatever the busybox parse gives, which may be
     * empty, partial command output or a fixed error text.
     */
    public static String getMac(Context activity) {
        String mac = "null";
        String strMac = "null";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getLocalMacAddressFromWifiInfo(activity);
            strMac = "6.0以下 strMac=" + mac;
            Log.d(logTag, strMac);
            Tools.log2File("mac.txt", strMac);
        } else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            mac = getMacAddressFromSysClassNet(activity);
            strMac = "6.0以上7.0以下 strMac=" + mac;
            Log.d(logTag, strMac);
            Tools.log2File("mac.txt", strMac);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mac = getMacAddressFromLocalIp();
            strMac = "7.0以上 mac1=" + mac;
            Log.d(logTag, strMac);
            Tools.log2File("mac.txt", strMac);
            // TextUtils.isEmpty treats both null and "" as no result, so a null from the IP lookup
            // moves on to the interface scan.
            if (!TextUtils.isEmpty(mac)) {
                strMac = "7.0以上1 strMac=" + mac;
                Log.d(logTag, strMac);
                Tools.log2File("mac.txt", strMac);
                return mac;
            }
            mac = getMachineHardwareAddress();
            strMac = "7.0以上 mac2=" + mac;
            Log.d(logTag, strMac);
            Tools.log2File("mac.txt", strMac);
            if (!TextUtils.isEmpty(mac)) {
                strMac = "7.0以上2 strMac=" + mac;
                Log.d(logTag, strMac);
                Tools.log2File("mac.txt", strMac);
                return mac;
            }
            mac = getLocalMacAddressFromBusybox();
            strMac = "7.0以上3 strMac=" + mac;
            Log.d(logTag, strMac);
            Tools.log2File("mac.txt", strMac);
        }

        return mac;
    }

    /**
     * 根据wifi信息获取本地mac
     */
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        // Returns whatever the platform reports for the current connection; unlike
        // getWifiMacAddress, no permission check or exception handling is done here.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * Returns the first non-empty result of up to three sources. Below M it uses the
     * permission-checked Wi-Fi info. It then tries the first line printed by cat on the wlan0
     * address file, trimmed. Last, it reads the eth0 address file in full, upper-cases it and cuts
     * it to 17 characters, the length of a colon-separated six-byte address such as
     * 00:1A:2B:3C:4D:5E.
     */
    public static String getMacAddressFromSysClassNet(Context context) {
        String macSerial = "";
        String macSerial2 = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macSerial2 = getWifiMacAddress(context);
            if (!TextUtils.isEmpty(macSerial2)) {
                return macSerial2;
            }
        }

        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            String line = "";
            // Only the first output line is kept; no output at all leaves macSerial as "".
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macSerial = line.trim();//去空格
                    break;
                }
            }
            pp.destroy(); // also closes its streams
        } catch (Exception ex) {
            Log.e(logTag, "getMacAddressFromSysClassNet() ex1=" + ex.toString());
        }

        if (macSerial != null && !"".equals(macSerial)) {
            return macSerial;
        }

        try {
            // substring(0, 17) throws when the file holds fewer than 17 characters; the catch then
            // leaves macSerial as the empty string from the wlan0 step, which is returned.
            macSerial = readFileToString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "getMacAddressFromSysClassNet() ex2=" + e.toString());
        }

        return macSerial;
    }
    /**
     * 获取手机WIFI MAC
     */
    private static String getWifiMacAddress(Context context) {
        // Returns "" without touching WifiManager when ACCESS_WIFI_STATE is not granted; an
        // exception from the lookup is logged and also yields "".
        String macAddress = "";
        if (isAccessWifiStateAuthorized(context)) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            } catch (Exception ex) {
                Log.e(logTag, "getWifiMacAddress() ex=" + ex.toString());
            }
        }

        return macAddress;

    }

    private static boolean isAccessWifiStateAuthorized(Context context) {
        // checkCallingOrSelfPermission passes if either the current IPC caller or this app holds
        // the permission; only the granted case is logged.
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")) {
            Log.d(logTag,"isAccessWifiStateAuthorized() access wifi state is enabled");
            return true;
        } else {
            return false;
        }
    }

    private static String readFileToString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String fileContents = readStreamToString(reader);
        reader.close();

        return fileContents;
    }

    private static String readStreamToString(Reader input)  throws Exception {
        StringBuffer buffer = new StringBuffer();
        char[] inputBuffer = new char[4096];
        int charRead;

        // read returns -1 at end of stream, ending the loop; each chunk of up to 4096 chars is
        // appended, so the whole content is returned whatever its size.
        while ((charRead = input.read(inputBuffer)) >= 0)
            buffer.append(inputBuffer, 0, charRead);

        return buffer.toString();
    }

    /**
     * Looks up the interface bound to the first non-loopback IPv4 address and formats its hardware
     * bytes as upper-case hex pairs joined by colons. Any exception on the way, such as from no
     * usable address or no hardware address, is caught and yields null.
     */
    public static String getMacAddressFromLocalIp() {
        String strMacAddr = null;
        try {
            //获取本地IP对象
            InetAddress ip = getLocalInetAddress();
            byte[] b = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                String str = Integer.toHexString(b[i] & 0xFF);
                // 0 + str is int plus String, so it concatenates to "0" + str: byte 0x0A gives
                // "a", padded to "0a", and is later upper-cased to "0A".
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            strMacAddr = buffer.toString().toUpperCase();
        } catch (Exception e) {
            Log.e(logTag, "getMacAddressFromLocalIp() ex=" + e.toString());
        }

        return strMacAddr;
    }

    /**
     * 获取移动设备本地IP
     */
    private static InetAddress getLocalInetAddress() {
        // Walks every interface and its addresses, keeping the first address that is not loopback
        // and whose text form has no colon, which rules out IPv6. ip is reset to null after each
        // rejected address, so an interface without a match leaves it null and the outer loop
        // continues. Null is returned when nothing matches or enumeration throws a
        // SocketException.
        InetAddress ip = null;
        try {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            //是否还有元素
            while (en_netInterface.hasMoreElements()) {
                //得到下一个元素
                NetworkInterface ni = en_netInterface.nextElement();
                //得到一个ip地址的列举
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            Log.e(logTag, "getLocalInetAddress() ex=" + e.toString());
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Returns the formatted hardware address of the first interface, in enumeration order, that
     * has a non-empty one. It returns null when enumeration fails or no interface has one.
     * formatHardwareAddress returns null for empty input, so hardWareAddress stays null until a
     * match, which ends the loop.
     */
    public static String getMachineHardwareAddress() {
       //获得具体网络接口
       String hardWareAddress = null;
       Enumeration<NetworkInterface> interfaces = null;
       NetworkInterface  networkInterface = null;

       try {
           interfaces = NetworkInterface.getNetworkInterfaces();
       } catch (SocketException e) {
           e.printStackTrace();
       }

       if(interfaces==null){
          return null;
       }

       while (interfaces.hasMoreElements()) {
           networkInterface = interfaces.nextElement();
           try {
               hardWareAddress = formatHardwareAddress(networkInterface.getHardwareAddress());
           } catch (SocketException e) {
               e.printStackTrace();
           }
           if(hardWareAddress!=null){
               break;
           }
       }

       return hardWareAddress;
    }

    /**
     * Each byte becomes two upper-case hex digits plus a colon, and the last colon is removed:
     * bytes {0x00, 0x1A, 0xFF} give "00:1A:FF". %02X formats a negative Byte as its unsigned
     * value, so -1 prints as FF.
     */
    private static String formatHardwareAddress(byte[] address) {
        if (address == null || address.length == 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (byte b : address) {
            builder.append(String.format("%02X:", b));
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Returns what follows the six-character "HWaddr" token on the first matching ifconfig line,
     * trimmed. If the command ran but no line matched, the helper returns null and this method
     * returns a fixed Chinese error text instead of an address. If the command failed, the text
     * read before the failure, possibly empty, comes back unchanged.
     */
    public static String getLocalMacAddressFromBusybox() {
        String Mac = "";
        Mac = execCommandForMatchingLine("busybox ifconfig", "HWaddr");

        if (Mac == null) {
            return "网络异常";
        }

        if (Mac.length() > 0 && Mac.contains("HWaddr")) {
            Mac = Mac.substring(Mac.indexOf("HWaddr") + 6).trim();
        }

        return Mac;

    }

    /**
     * Returns the first stdout line containing pattern. When output ends without a match, line is
     * null and null is returned. On an exception, the earlier non-matching lines, concatenated
     * without separators, are returned instead. The finally block destroys the process on every
     * path, including the early return.
     */
    private static String execCommandForMatchingLine(String paramString, String pattern) {

        String result = "";
        String line = "";
        Process process = null;
        InputStreamReader in = null;
        BufferedReader input = null;

        try {
            process = Runtime.getRuntime().exec(paramString);
            in = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(in);
            while ((line = input.readLine()) != null) {
                if (line.contains(pattern)) {
                    return line;
                } else {
                    // Non-matching lines are kept only to serve as the fallback value after an
                    // exception.
                    result += line;
                }
            }
        } catch (Exception e) {
            // on failure, return what was read so far
            line = result;
            e.printStackTrace();
        } finally {
            if (process != null)
                process.destroy(); // also closes its streams
        }

        return line;

    }

    public static String getAndroidID(Context activity) {
        // Reads the ANDROID_ID secure setting through the context's content resolver.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
