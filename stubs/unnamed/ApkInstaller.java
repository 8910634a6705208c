/*
 * Stand-in for the Getui increment-update SDK's installer. installFull hands the APK to the system
 * installer (ACTION_VIEW). installDiff first builds the new APK at apkPath from the installed one
 * of pkgName and the patch; the stand-in's patch is a ZIP of the entries that changed or are new.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ApkInstaller {
	public static String apkDir = Environment.getExternalStorageDirectory().getPath() + "/libs/";

	public static void installFull(Context context, String filepath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void installDiff(Context context, String patchPath, String apkPath, String pkgName) {
		try {
			String oldApk = context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;
			new File(apkPath).getParentFile().mkdirs();
			ZipFile patch = new ZipFile(patchPath);
			ZipFile old = new ZipFile(oldApk);
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apkPath));
			for (Enumeration<? extends ZipEntry> e = old.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (patch.getEntry(entry.getName()) == null) {
					copy(old, entry, out);
				}
			}
			for (Enumeration<? extends ZipEntry> e = patch.entries(); e.hasMoreElements();) {
				copy(patch, e.nextElement(), out);
			}
			out.close();
			old.close();
			patch.close();
			installFull(context, apkPath);
		} catch (Exception e) {
			Log.e("ApkInstaller", "patch failed: " + patchPath, e);
		}
	}

	private static void copy(ZipFile zip, ZipEntry entry, ZipOutputStream out) throws Exception {
		out.putNextEntry(new ZipEntry(entry.getName()));
		InputStream in = zip.getInputStream(entry);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.closeEntry();
	}
}
