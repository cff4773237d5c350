package com.sg.lanronia.library;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Properties;

/**
 * What one repeater session needs: the RTMP link to relay to (empty for a preview only), the
 * camera's address and the link its preview stream arrives on, and this device's own address.
 * The camera's address comes from the app's hosts setting ({@code /hosts.properties}, key
 * {@code camera.host}).
 */
public class Parameters
{
	/** The camera sends its preview as MPEG-TS over UDP to this port of the phone. */
	private static final int PREVIEW_PORT = 8554;

	private final String mStreamingLink;
	private final String mGoProIp;

	public Parameters()
	{
		this("");
	}

	public Parameters(String streamingLink)
	{
		mStreamingLink = streamingLink;
		String host = "10.5.5.9";
		try (InputStream in = Parameters.class.getResourceAsStream("/hosts.properties"))
		{
			if (in != null)
			{
				Properties hosts = new Properties();
				hosts.load(in);
				host = hosts.getProperty("camera.host", host);
			}
		}
		catch (IOException e)
		{
			Logger.e("hosts.properties unreadable", e);
		}
		mGoProIp = host;
	}

	public String getStreamingLink()
	{
		return mStreamingLink;
	}

	public String getGoProIp()
	{
		return mGoProIp;
	}

	public String getGoProStreamingLink()
	{
		return "udp://@:" + PREVIEW_PORT;
	}

	/** The first IPv4 address of this device that is not a loopback one, or "" when it has none. */
	public String getCurrentIp()
	{
		try
		{
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress address : Collections.list(ni.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
					{
						return address.getHostAddress();
					}
				}
			}
		}
		catch (SocketException e)
		{
			Logger.e(e.getMessage());
		}
		return "";
	}
}
