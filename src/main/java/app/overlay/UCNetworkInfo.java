/*
 * Holds a snapshot of one network: the platform NetworkInfo, a status derived from it when
 * constructed, a signal strength set later, and a metered flag stored as 1 or 0.
 */
package app.overlay;

import android.net.NetworkInfo;

public class UCNetworkInfo
{
    private NetworkInfo sysNetInfo;
    /**
     * Computed once in the constructor from the NetworkInfo passed in, and nothing here recomputes
     * it.
     */
    private NetworkStatus netStatus;

    /**
     * Stays 0 until setSignalStrength is called.
     */
    private int signalStrength;
    private String currentIp;

    /**
     * Int rather than boolean, so it holds 1 for metered and 0 otherwise.
     */
    private int metered;

    public UCNetworkInfo(NetworkInfo n, boolean metered)
    {
        this.sysNetInfo = n;
        this.netStatus = NetworkStatus.fromNetworkInfo(n);

        this.metered = metered ? 1 : 0;
    }

    public NetworkInfo getSysNetInfo()
    {
        return sysNetInfo;
    }


    public NetworkStatus getNetStatus()
    {
        return netStatus;
    }

    public int getSignalStrength()
    {
        return signalStrength;
    }

    public void setSignalStrength(int signalStrength)
    {
        this.signalStrength = signalStrength;
    }

    /**
     * Returns 1 or 0, not a boolean; constructing with true yields 1.
     */
    public int isMetered()
    {
        return metered;
    }

    @Override
    public String toString()
    {
        return "UCNetworkInfo{" +
                "sysNetInfo=" + sysNetInfo +
                ", netStatus=" + netStatus +
                ", signalStrength=" + signalStrength +
                ", currentIp='" + currentIp + '\'' +
                ", isMetered=" + metered +
                "}";
    }
}
