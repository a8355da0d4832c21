package state;

import de.blinkt.openvpn.VPNHelper;

import java.util.ArrayList;

/**
 * What the OpenVPN plugin leaves before it asks for VPN consent with request code 24.
 */
public final class VpnState {
    public static VPNHelper helper;
    public static String server;
    public static String remote;
    public static String user;
    public static String pass;
    public static ArrayList routes;
}
