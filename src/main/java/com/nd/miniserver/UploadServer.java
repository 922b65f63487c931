/*
 * Serves HTTP on one background thread. run accepts connections one after another, and handle
 * reads the request line and headers: it answers GET with an upload form and passes a multipart
 * POST body to receive. receive walks the parts with readLine and readHeaders and streams each
 * file body to disk through copyUntil, which stops at the part delimiter. The listener is told of
 * each file kept. getPort reports -1 until start has run, and stop ends the loop by closing the
 * socket.
 */
package com.nd.miniserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP server for sending books from a computer's browser: GET / gives an upload form,
 * POST / with multipart/form-data stores each uploaded file in the target folder (name reduced to
 * its last path segment; an existing file is replaced). One connection is served at a time.
 */
public final class UploadServer implements Runnable {
	/** Told of each file stored. */
	public interface Listener {
		void onFileReceived(File file);
	}

	/**
	 * Caps one request, part or header line at 16 KiB. readLine throws once a line grows past
	 * this, so a line with no end cannot fill memory.
	 */
	private static final int MAX_HEADER = 16 * 1024;

	private final File targetDir;
	private final Listener listener;
	private ServerSocket serverSocket;
	private Thread thread;
	/**
	 * Volatile because stop clears it on a different thread from the one running run.
	 */
	private volatile boolean running;

	public UploadServer(File targetDir, Listener listener) {
		this.targetDir = targetDir;
		this.listener = listener;
	}

	/** Listens on port (0: any free port) on all interfaces; returns the port used. */
	public synchronized int start(int port) throws IOException {
		// setReuseAddress must be called before bind to take effect. Binding a null address
		// listens on all interfaces.
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new java.net.InetSocketAddress((InetAddress) null, port));
		running = true;
		thread = new Thread(this, "upload-server");
		thread.setDaemon(true);
		thread.start();
		// With port 0, this is the port the system picked.
		return serverSocket.getLocalPort();
	}

	public synchronized void stop() {
		running = false;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	public int getPort() {
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	@Override
	public void run() {
		while (running) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (SocketException e) {
				// accept throws a SocketException once stop has closed the socket, so the loop
				// ends here. Other I/O failures just wait for the next client.
				break;
			} catch (IOException e) {
				continue;
			}
			try {
				// A 30-second read timeout stops a client that goes quiet from holding the only
				// serving thread. The timeout surfaces as an IOException, and the socket is then
				// closed.
				socket.setSoTimeout(30000);
				handle(socket);
			} catch (IOException e) {
				// the client went away; serve the next one
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}

	private void handle(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		String requestLine = readLine(in);
		if (requestLine == null) {
			return;
		}
		String[] parts = requestLine.split(" ");
		Map<String, String> headers = readHeaders(in);
		// A request line with no target, such as "GET" alone, gets 400. The path itself is never
		// used.
		if (parts.length < 2) {
			respond(out, "400 Bad Request", "Bad request");
			return;
		}
		String method = parts[0];
		if ("GET".equals(method)) {
			respond(out, "200 OK", formPage(null));
		} else if ("POST".equals(method)) {
			String type = headers.get("content-type");
			// For "multipart/form-data; boundary=XyZ" this yields XyZ. readHeaders lower-cased the
			// header names, hence the lower-case key.
			String boundary = type == null ? null : parameter(type, "boundary");
			if (type == null || !type.toLowerCase(Locale.US).startsWith("multipart/form-data") || boundary == null) {
				respond(out, "400 Bad Request", formPage("Send the file with the form."));
				return;
			}
			// The reply counts only the files stored before the body ended or a part failed.
			int count = receive(in, boundary);
			respond(out, "200 OK", formPage(count + " file(s) received."));
		} else {
			respond(out, "405 Method Not Allowed", "Method not allowed");
		}
	}

	/** Reads the multipart body and stores its file parts; returns how many were stored. */
	int receive(InputStream in, String boundary) throws IOException {
		// The body opens with --boundary, and every later part ends at CRLF--boundary, so the CRLF
		// before a delimiter never lands in the file. ISO-8859-1 turns each char into exactly one
		// byte.
		byte[] first = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		// Skips any preamble before the first boundary without writing it.
		copyUntil(in, first, null);
		int count = 0;
		while (true) {
			// After a boundary comes either CRLF, read as an empty line before the next part's
			// headers, or "--" for the closing boundary. A null means the stream ended.
			String after = readLine(in);
			if (after == null || after.startsWith("--")) {
				break;
			}
			Map<String, String> partHeaders = readHeaders(in);
			String disposition = partHeaders.get("content-disposition");
			String fileName = disposition == null ? null : parameter(disposition, "filename");
			if (fileName != null) {
				// A browser may send a client path such as C:\books\a.epub. Only a.epub is kept,
				// so the file lands directly in targetDir.
				fileName = fileName.replace('\\', '/');
				fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
			}
			// Parts without a usable file name, such as plain form fields, are skipped by reading
			// up to the next delimiter without writing.
			if (fileName == null || fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
				copyUntil(in, delimiter, null);
				continue;
			}
			targetDir.mkdirs();
			File target = new File(targetDir, fileName);
			// Written under a part name, the book takes its own (over a same-named one) only once
			// it has come whole.
			File part = new File(targetDir, fileName + ".part");
			OutputStream fileOut = new FileOutputStream(part);
			boolean complete = false;
			try {
				complete = copyUntil(in, delimiter, fileOut);
			} finally {
				fileOut.close();
				// A body cut off before its delimiter leaves no .part file behind.
				if (!complete) {
					part.delete();
				}
			}
			// A truncated body or a failed rename ends the loop. Files stored before it still
			// count.
			if (!complete || !part.renameTo(target)) {
				break;
			}
			count++;
			if (listener != null) {
				listener.onFileReceived(target);
			}
		}
		return count;
	}

	/**
	 * Copies bytes to out (when not null) until the delimiter has been read; false when the
	 * stream ended first.
	 */
	static boolean copyUntil(InputStream in, byte[] delimiter, OutputStream out) throws IOException {
		// Builds the KMP failure table: fail[i] is the length of the longest proper prefix of
		// delimiter that is also a suffix of delimiter[0..i]. For "abab" it is [0,0,1,2].
		int[] fail = new int[delimiter.length];
		for (int i = 1, k = 0; i < delimiter.length; i++) {
			while (k > 0 && delimiter[i] != delimiter[k]) {
				k = fail[k - 1];
			}
			if (delimiter[i] == delimiter[k]) {
				k++;
			}
			fail[i] = k;
		}
		byte[] buffer = new byte[8192];
		int buffered = 0;
		int matched = 0;
		int b;
		while ((b = in.read()) != -1) {
			// On a mismatch, the first matched-keep bytes of the partial match can no longer start
			// a delimiter, so they go out as data. The last keep bytes stay matched. With
			// delimiter "abac" and input "abab", the fourth byte fails at 'c': keep is 1, so "ab"
			// is written and "ab" stays matched.
			while (matched > 0 && b != (delimiter[matched] & 0xff)) {
				int keep = fail[matched - 1];
				for (int i = 0; i < matched - keep; i++) {
					if (buffered == buffer.length) {
						flush(out, buffer, buffered);
						buffered = 0;
					}
					buffer[buffered++] = delimiter[i];
				}
				matched = keep;
			}
			if (b == (delimiter[matched] & 0xff)) {
				matched++;
				if (matched == delimiter.length) {
					// Only data before the delimiter is written. The delimiter bytes themselves
					// never are.
					flush(out, buffer, buffered);
					return true;
				}
			} else {
				// The buffer is written out whenever it fills, so a file of any size passes
				// through 8 KiB at a time.
				if (buffered == buffer.length) {
					flush(out, buffer, buffered);
					buffered = 0;
				}
				buffer[buffered++] = (byte) b;
			}
		}
		flush(out, buffer, buffered);
		return false;
	}

	private static void flush(OutputStream out, byte[] buffer, int length) throws IOException {
		if (out != null && length > 0) {
			out.write(buffer, 0, length);
		}
	}

	/**
	 * Reads one line byte by byte, ending at LF and dropping every CR, so CRLF and bare LF both
	 * end a line. Reading byte by byte leaves the stream right after the line, where copyUntil
	 * must start.
	 */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			if (b == '\n') {
				break;
			}
			if (b != '\r') {
				line.write(b);
			}
			if (line.size() > MAX_HEADER) {
				throw new IOException("header line too long");
			}
		}
		// Null only when the stream ended before any byte; a blank line gives "".
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), "UTF-8");
	}

	static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		String line;
		// Stops at the blank line that ends the header block, or at end of stream. A repeated name
		// keeps its last value. Lines with no colon, or starting with one, are ignored.
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	/** The value of name=value (quoted or not) in a header value. */
	static String parameter(String header, String name) {
		// Each piece is tested from its start, so "name" does not match "filename=...". The test
		// ignores case: Filename="a.epub" gives a.epub without the quotes.
		for (String piece : header.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase(Locale.US).startsWith(name + "=")) {
				String v = p.substring(name.length() + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	/**
	 * The multiple attribute lets one POST carry several file parts, which receive stores in turn.
	 */
	private static String formPage(String message) {
		return "<html><head><meta charset=\"utf-8\"><title>WiFi transfer</title></head><body>"
				+ "<h3>Send books to the shelf</h3>"
				+ (message == null ? "" : "<p>" + message + "</p>")
				+ "<form method=\"POST\" action=\"/\" enctype=\"multipart/form-data\">"
				+ "<input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"Send\">"
				+ "</form></body></html>";
	}

	private static void respond(OutputStream out, String status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		// Content-Length counts UTF-8 bytes, not characters. "Connection: close" matches closing
		// the socket after every reply.
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(bytes);
		out.flush();
	}
}
