/*
 * Keeps a device alias in a one-line file and reconciles it with the alias the caller passes in.
 * When the file exists, save reads its first line: an empty caller alias copies the stored value
 * into the config service as the old alias, and a different non-empty alias rewrites the file.
 * Without a file, only a non-empty alias creates it. Each write clears the DOS hidden attribute on
 * desktop platforms, writes the bytes, then sets the attribute again.
 */
package br.com.jalvalor.icpm.mobile.file;

import br.com.jalvalor.icpm.messages.entities.body.basic.Platform;
import br.com.jalvalor.icpm.mobile.cdi.CDI;
import br.com.jalvalor.icpm.mobile.config.ConfigOption;
import br.com.jalvalor.icpm.mobile.interfaces.ConfigService;
import br.com.jalvalor.icpm.mobile.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;

public final class DeviceAliasHelper {
	private static ConfigService configService;
	private static Platform platform;

	private DeviceAliasHelper() {
	}

	static {
		// Both services are injected once, when the class is first loaded, and every call shares
		// them.
		configService = CDI.inject(ConfigService.class);
		platform = CDI.inject(Platform.class);
	}

	public static void save(Object caller, String deviceAlias, String filePath)
			throws IOException {
		File file = new File(filePath);
		if (file.exists()) {
			String deviceAliasOnFile = read(file);
			// deviceAlias must not be null. An empty alias keeps the value on file and only
			// records it as OLD_DEVICE_ALIAS, leaving the file untouched.
			if (deviceAlias.isEmpty()) {
				Log.info(caller, String.format("Saving %s to database...",
						deviceAliasOnFile));
				configService.set(ConfigOption.OLD_DEVICE_ALIAS,
						deviceAliasOnFile);
			} else if (!deviceAlias.equals(deviceAliasOnFile)) {
				Log.info(caller, "Old device alias: " + deviceAliasOnFile);
				Log.info(caller, "New device alias: " + deviceAlias);
				writeAliasToFile(caller, deviceAlias, filePath);
			}
		} else {
			// With no file and no alias nothing is written, so no empty file is ever created.
			if (!deviceAlias.isEmpty()) {
				writeAliasToFile(caller, deviceAlias, filePath);
			}
		}
	}

	private static String read(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		// Only the first line is returned. It is null when the file is empty, and a null never
		// equals a non-empty alias, so the file gets rewritten.
		String line = reader.readLine();
		reader.close();
		return line;
	}

	private static void writeAliasToFile(Object caller, String deviceAlias,
			String filePath) throws IOException {
		Log.info(caller, String.format("Saving \"%s\" to: %s", deviceAlias,
				filePath));
		// The hidden flag is lifted for the write and restored afterwards, so the file ends up
		// hidden.
		makeFileHidden(filePath, false);
		// getBytes uses the platform default charset, and FileOutputStream truncates any previous
		// content.
		doWriteToFile(filePath, deviceAlias.getBytes());
		makeFileHidden(filePath, true);
	}

	private static void doWriteToFile(String filePath, byte[] byteArray)
			throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		fos.write(byteArray);
		fos.close();
	}

	private static void makeFileHidden(String filePath, boolean hidden)
			throws IOException {
		try {
			if (platform.isDesktop()) {
				Files.setAttribute(Paths.get(filePath), "dos:hidden", hidden,
						LinkOption.NOFOLLOW_LINKS);
			}
		} catch (IOException e) {
			// A failure to unhide is swallowed so the write is still tried. A failure to hide
			// again is rethrown to the caller. Non-desktop platforms never touch the attribute.
			if (hidden) {
				throw e;
			}
		}
	}
}
