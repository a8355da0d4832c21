/*
 * Checks installApk under Robolectric with real APK files that the aapt tool builds from a
 * manifest setting only a package name and version code. An accepted file goes to the package
 * installer through a content URI, which the test reads back to compare bytes; refused files
 * answer INVALID_APK with a reason.
 */
package app.bralato.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import console.Console;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * installApk with APKs that aapt makes for the purpose.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {
   private Console console;

   @Before
   public void start() {
      this.console = new Console().start();
   }

   /**
    * Each APK gets its own temporary folder; aapt packages the manifest against framework
    * resources at a fixed path, and a non-zero exit fails the test.
    */
   private static File apk(String name, String packageName, int versionCode) throws Exception {
      File folder = Files.createTempDirectory("apk").toFile();
      File manifest = new File(folder, "AndroidManifest.xml");
      Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\"/>");
      File apk = new File(folder, name);
      // inheritIO sends aapt's output to the test log.
      Process aapt = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
      assertEquals(0, aapt.waitFor());
      return apk;
   }

   @Test
   public void aNewerBuildGoesToThePackageInstaller() throws Exception {
      File apk = apk("update.apk", "app.bralato.client", 2);
      String answer = this.console.run("install " + apk);
      // The authority is the package name plus .updates, and the file appears under the updates
      // path.
      String uri = "content://app.bralato.client.updates/updates/update.apk";
      assertEquals("success true\nstarted activity android.intent.action.INSTALL_PACKAGE " + uri + "\n", answer);
      // Reading through the content resolver proves the provider serves the very same bytes.
      try (InputStream in = this.console.activity.getContentResolver().openInputStream(Uri.parse(uri))) {
         assertArrayEquals(Files.readAllBytes(apk.toPath()), in.readAllBytes());
      }
   }

   @Test
   public void onlyNewerBuildsOfThisAppFromTheUpdatesFolderAreInstalled() throws Exception {
      File outside = apk("outside.apk", "app.bralato.client", 2);
      // A file outside the cache's updates folder is refused even though its build is newer.
      assertEquals("error INVALID_APK: Not a downloaded update\n", this.console.run("update installApk {\"path\":\"" + outside + "\"}"));
      File cached = new File(this.console.activity.getCacheDir(), "outside.apk");
      Files.copy(outside.toPath(), cached.toPath());
      // This path's text starts with the updates folder but climbs out with .., and it is refused
      // too.
      assertEquals("error INVALID_APK: Not a downloaded update\n", this.console.run("update installApk {\"path\":\"" + this.console.activity.getCacheDir() + "/updates/../outside.apk\"}"));
      // A different package name is refused, and so is version code 1, which is not newer than the
      // installed build while 2 is.
      assertEquals("error INVALID_APK: Not an APK of this app\n", this.console.run("install " + apk("other.apk", "org.example.other", 2)));
      assertEquals("error INVALID_APK: Not newer than the installed build\n", this.console.run("install " + apk("same.apk", "app.bralato.client", 1)));
      // Without a path the answer is No file.
      assertEquals("error INVALID_APK: No file\n", this.console.run("update installApk {}"));
   }
}
