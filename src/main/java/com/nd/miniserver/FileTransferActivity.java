/*
 * Builds a screen in code that starts an UploadServer writing into the app folder in use, shows
 * the address a browser on the same network should open, and counts the files the server reports.
 * The server calls onFileReceived on its own thread, so each update is posted to the UI thread.
 * The server is stopped in onDestroy, which ends its accept loop.
 */
package com.nd.miniserver;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * WiFi transfer: while this screen is open, a browser on the same network can send files to the
 * shelf folder through the address shown. Returns RESULT_OK when at least one file arrived.
 */
public class FileTransferActivity extends BaseActivity implements UploadServer.Listener {
	public static final int PORT = 8080;

	private UploadServer server;
	private TextView addressText;
	private TextView receivedText;
	private int received;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText(R.string.title_wifi_transfer);
		title.setTextSize(20);
		layout.addView(title);
		addressText = new TextView(this);
		layout.addView(addressText);
		receivedText = new TextView(this);
		layout.addView(receivedText);
		Button close = new Button(this);
		close.setText(R.string.title_back);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);

		server = new UploadServer(new File(BookFileUtils.getRootPath()), this);
		int port;
		// Port 8080 is tried first. If binding fails, start(0) lets the system pick a free port. A
		// port of -1 marks that neither worked, and the failure text is shown instead of an
		// address.
		try {
			port = server.start(PORT);
		} catch (Exception e) {
			try {
				port = server.start(0);
			} catch (Exception e2) {
				Logger.error(e2);
				port = -1;
			}
		}
		addressText.setText(port > 0 ? getString(R.string.wifi_transfer_address, "http://" + localAddress() + ":" + port + "/")
				: getString(R.string.wifi_transfer_failed));
	}

	/** The device's IPv4 address on the WiFi network, else on any interface. */
	private String localAddress() {
		try {
			WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// An address of 0 means there is no WiFi address, so the interface scan below is tried
			// instead.
			int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				// The first octet sits in the lowest byte, so 0x0101A8C0 prints as 192.168.1.1.
				return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
			}
			// Takes the first IPv4 address that is not loopback. With none, or on any exception,
			// it falls back to the loopback text, which another device cannot use.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return "127.0.0.1";
	}

	/** The port the server listens on, or -1. */
	public int getServerPort() {
		return server == null ? -1 : server.getPort();
	}

	@Override
	public void onFileReceived(final File file) {
		// The server thread may not touch views, so the count and the text change on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				received++;
				// Once any file has arrived, the result stays RESULT_OK whatever happens
				// afterwards.
				setResult(Activity.RESULT_OK);
				receivedText.setText(getString(R.string.wifi_transfer_received, received, file.getName()));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Closing the server socket makes the server's accept loop end. A request already being
		// handled runs on until it is done on its daemon thread.
		if (server != null) {
			server.stop();
		}
		super.onDestroy();
	}
}
